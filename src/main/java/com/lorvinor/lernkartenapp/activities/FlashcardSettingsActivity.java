/*
 * Shows a card's study mode as a set of radio buttons, with a header and body text that describe
 * the checked mode. The start mode comes from the STUDY_MODE extra if it is nonzero, otherwise
 * from the stored card's score, otherwise from ANSWER_TYPE, which also decides which radios are
 * enabled. Each radio then gets a listener that receives both text views and this activity, which
 * holds the studyMode field and the loaded flashcard.
 */
package com.lorvinor.lernkartenapp.activities;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.TextView;


import app.flashcard.QuestionSet;
import app.handlers.BackPressedCallback;
import app.handlers.BaseToolbarActivity;
import app.handlers.InputAnswerTypeListener;
import app.handlers.QuestionTypeListener;

import com.lorvinor.lernkartenapp.R;

import database.QuizDatabase;

/**
 * Shows and allows changes of a Flashcard's study mode.
 *
 */
public final class FlashcardSettingsActivity extends BaseToolbarActivity {

    /**
     * Null when FLASHCARD_UID is absent or 0; it is then never looked up.
     */
    public QuestionSet flashcard;
    /**
     * Mode codes as the switch below uses them: 1 decide if known, 2 input answer, 4 input
     * multiple answers, 3 select multiple answers, 5 select one answer.
     */
    public int studyMode;
    public static final int SETTINGS_FLAG = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getIntent().getExtras();
        int flashcardID = b.getInt("FLASHCARD_UID", 0);
        int selectedAnswerType = b.getInt("ANSWER_TYPE", 0);
        int selectedStudyMode = b.getInt("STUDY_MODE", 0);
        flashcard = flashcardID == 0 ? null : QuizDatabase.getInstance().getFlashcardByUid(flashcardID);

        setContentView(R.layout.activity_flashcard_settings);
        setupToolbar(getString(R.string.settings_flashcard), null);
        getOnBackPressedDispatcher().addCallback(this, new BackPressedCallback(this, 5));

        final RadioButton knowConf = findViewById(R.id.radio_mode_decide_if_known);
        final RadioButton inputRadio = findViewById(R.id.radio_mode_input_answer);
        final RadioButton multiChoiceRadio = findViewById(R.id.radio_mode_select_multiple_answers);
        final RadioButton singleChoiceRadio = findViewById(R.id.radio_mode_select_one_answer);
        final TextView modeHeader = findViewById(R.id.mode_header);
        final TextView modeBody = findViewById(R.id.mode_body);

        // Disable RadioButtons according to selected AnswerType
        if (selectedAnswerType == 2) {
            knowConf.setEnabled(false);
        } else {
            multiChoiceRadio.setEnabled(false);
            singleChoiceRadio.setEnabled(false);
        }

        // Set correct StudyMode
        if (flashcard == null) {
            // Precedence is an explicit nonzero STUDY_MODE, then answer type 1 → mode 1, then mode
            // 3; e.g. ANSWER_TYPE 2 with no STUDY_MODE and no card gives 3.
            studyMode = selectedStudyMode != 0 ? selectedStudyMode : selectedAnswerType == 1 ? 1 : 3;
        } else {
            // For a loaded card the fallback is its score field.
            studyMode = selectedStudyMode != 0 ? selectedStudyMode : flashcard.score;
        }

        // Show selected StudyMode Instructions
        switch (studyMode) {
            case 3:
                modeHeader.setText(getString(R.string.header_select_multiple_answers));
                modeBody.setText(getString(R.string.body_select_multiple_answers));
                multiChoiceRadio.setChecked(true);
                break;
            case 5:
                modeHeader.setText(getString(R.string.header_select_one_answer));
                modeBody.setText(getString(R.string.body_select_one_answer));
                singleChoiceRadio.setChecked(true);
                break;
            case 2:
                modeHeader.setText(getString(R.string.header_input_answer));
                modeBody.setText(getString(R.string.body_input_answer));
                inputRadio.setChecked(true);
                break;
            case 4:
                modeHeader.setText(getString(R.string.header_input_answer_multiple));
                modeBody.setText(getString(R.string.body_input_answer_multiple));
                inputRadio.setChecked(true);
                break;
            case 1:
                modeHeader.setText(getString(R.string.header_decide_if_known));
                modeBody.setText(getString(R.string.body_decide_if_known));
                knowConf.setChecked(true);
                break;
        }


        // Update the mode description when another mode is checked
        knowConf.setOnCheckedChangeListener(new QuestionTypeListener(0, modeHeader, modeBody, this));
        inputRadio.setOnCheckedChangeListener(new InputAnswerTypeListener(selectedAnswerType, modeHeader, modeBody, this));
        multiChoiceRadio.setOnCheckedChangeListener(new QuestionTypeListener(1, modeHeader, modeBody, this));
        singleChoiceRadio.setOnCheckedChangeListener(new QuestionTypeListener(2, modeHeader, modeBody, this));
    }

}
