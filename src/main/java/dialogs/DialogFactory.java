package dialogs;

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

    /** The question as plain text for question_raw (search and alphabetical order): one line, trimmed. */
    public static String cleanPlainText(String text) {
        return text == null ? "" : text.replace('\n', ' ').trim();
    }
}
