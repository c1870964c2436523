package app.handlers;

import android.content.Intent;

import androidx.activity.OnBackPressedCallback;

import com.lorvinor.lernkartenapp.activities.FlashcardSettingsActivity;

/**
 * The back-key handling of the app's screens, chosen by kind: 5 returns the chosen study mode
 * from FlashcardSettingsActivity.
 */
public final class BackPressedCallback extends OnBackPressedCallback {
    public final Object activity;
    public final int kind;

    public BackPressedCallback(Object activity, int kind) {
        super(true);
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void handleOnBackPressed() {
        switch (kind) {
            case 5: {
                FlashcardSettingsActivity settings = (FlashcardSettingsActivity) activity;
                settings.setResult(android.app.Activity.RESULT_OK, new Intent().putExtra("RETURNED_STUDY_MODE", settings.studyMode));
                settings.finish();
                break;
            }
            case 4:
            case 8:
                // FlashcardListActivity (4) and ResultsActivity (8) just close.
                ((android.app.Activity) activity).finish();
                break;
        }
    }
}
