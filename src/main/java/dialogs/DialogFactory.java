package dialogs;

import app.flashcard.Answer;

/**
 * Helpers around the study modes (answer_type) and the app's dialogs.
 */
public final class DialogFactory {
    private DialogFactory() {
    }

    /** Study modes 3 (select several) and 5 (select one) use multiple-choice answers. */
    public static boolean isMultipleChoice(int answerType) {
        return answerType == 3 || answerType == 5;
    }

    /** The plain text of a card's markup (for question_raw, searching and speech). */
    public static String toPlainText(String text) {
        return new Answer(0, 0, text, false, 0, null).cleanText();
    }
}
