package dialogs

import app.flashcard.Answer
import app.ui.NoticeDialogFragment

/**
 * Helpers around the study modes (answer_type) and the app's dialogs.
 */
object DialogFactory {
    /**
     * Study modes 3 (select several), 4 (type one of several accepted answers) and 5 (select one)
     * keep their answers in mc_answers.
     */
    @JvmStatic
    fun isMultipleChoice(answerType: Int): Boolean = answerType == 3 || answerType == 4 || answerType == 5

    /** Study modes 3 and 5 show their answers as options to tick. */
    @JvmStatic
    fun isChoiceType(answerType: Int): Boolean = answerType == 3 || answerType == 5

    /** The plain text of a card's markup (for question_raw, searching and speech). */
    @JvmStatic
    fun toPlainText(text: String?): String = Answer(0, 0, text, false, 0, null).cleanText()

    /** The question as plain text for question_raw (search and alphabetical order): one line, trimmed. */
    @JvmStatic
    fun cleanPlainText(text: String?): String = text?.replace('\n', ' ')?.trim() ?: ""

    /** A notice with a title, a message and an OK button. */
    @JvmStatic
    fun create(title: Int, message: Int): NoticeDialogFragment = NoticeDialogFragment.newInfoDialog(title, message)

    @JvmStatic
    fun createWithResources(title: Int, message: Int): NoticeDialogFragment = create(title, message)

    /** A notice whose message is a text, with an OK button. */
    @JvmStatic
    fun errorDialog(title: Int, message: String): NoticeDialogFragment = NoticeDialogFragment.newMessageDialog(title, message)

    @JvmStatic
    fun createWithMessage(title: Int, message: String): NoticeDialogFragment = errorDialog(title, message)
}
