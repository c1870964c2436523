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

    /** The plain text of a card's html text, as stored in question_raw. */
    public static String normalizeText(String html) {
        return android.text.Html.fromHtml(html == null ? "" : html, android.text.Html.FROM_HTML_MODE_LEGACY).toString();
    }
}
