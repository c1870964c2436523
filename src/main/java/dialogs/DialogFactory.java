package dialogs;

import app.flashcard.Answer;

/**
 * Helpers around the study modes (answer_type) and the app's dialogs.
 */
public final class DialogFactory {
    private DialogFactory() {
    }

    /**
     * Study modes 3 (select several), 4 (type one of several accepted answers) and 5 (select one)
     * keep their answers in mc_answers.
     */
    public static boolean isMultipleChoice(int answerType) {
        return answerType == 3 || answerType == 4 || answerType == 5;
    }

    /** Study modes 3 and 5 show their answers as options to tick. */
    public static boolean isChoiceType(int answerType) {
        return answerType == 3 || answerType == 5;
    }

    /** The plain text of a card's markup (for question_raw, searching and speech). */
    public static String toPlainText(String text) {
        return new Answer(0, 0, text, false, 0, null).cleanText();
    }

    /** The question as plain text for question_raw (search and alphabetical order): one line, trimmed. */
    public static String cleanPlainText(String text) {
        return text == null ? "" : text.replace('\n', ' ').trim();
    }
}
