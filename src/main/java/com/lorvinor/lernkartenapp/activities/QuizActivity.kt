/*
 * Runs a flashcard quiz, or a read-only browse, over one set (stack mode) or over every set under
 * a folder (folder mode); which one depends on whether the STACK_UID extra is present. onCreate
 * reads preferences and the progress session and builds studyStack, a list of set uids. loadCard
 * then asks MainApplication for the next QuestionSet, and showCard turns it into views, media
 * players and queued speech. Answers come back through clickListener and checkAnswer, which grade
 * the card, write a per-card progress row and the session totals, and move studyStack and stackPos
 * on before the next loadCard. answerState, the counters, stackPos and previousUid carry state
 * between these steps and are saved in the bundle across recreation.
 */
package com.lorvinor.lernkartenapp.activities

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import android.speech.tts.TextToSpeech
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.util.SparseIntArray
import android.util.TypedValue
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.Chronometer
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import coil.Coil
import coil.request.ImageRequest

import com.github.chrisbanes.photoview.PhotoView
import com.lorvinor.lernkartenapp.AudioPlayer
import com.lorvinor.lernkartenapp.MainApplication
import com.lorvinor.lernkartenapp.R
import com.lorvinor.lernkartenapp.TextProgressBar

import app.ui.AudioPlayerCallback as AudioCallback
import app.ui.NoticeDialogFragment
import app.ui.NoticeDialogListener
import app.flashcard.QuestionSet
import androidx.core.app.ActivityOptionsCompat
import app.flashcard.Deck
import app.handlers.BaseToolbarActivity
import app.handlers.ChronometerTickHandler
import app.handlers.PhotoLoadListener
import dialogs.DialogFactory

import java.io.File
import java.text.NumberFormat
import java.util.Locale
import java.util.Random
import kotlin.math.roundToInt

/**
 * Besides being the quiz screen, it answers the continue-or-restart NoticeDialogFragment and
 * serves as the AudioCallback for every AudioPlayer a card creates. onStartPlaying pauses all of
 * those players.
 */
class QuizActivity : BaseToolbarActivity(), NoticeDialogListener, AudioCallback {
    /**
     * The card on screen, set only by loadCard. showCard, checkAnswer, speakPending and the list
     * result handler read it with !!, so none of them may run before a loadCard has succeeded.
     */
    @JvmField
    var currentQuestion: QuestionSet? = null
    /**
     * Number of cards in the whole run. A fresh start takes it from countQuestionsInSet for a
     * stack or countFlashcardsRecursive for a folder. A graded run restored from the bundle keeps
     * the session's totalFlashcards.
     */
    var totalCount = 0
    var wrongCount = 0
    var correctCount = 0
    /**
     * Cards not yet answered correctly. Each correct answer lowers it by one and a wrong answer
     * leaves it unchanged. When it reaches 0 the run is complete and only the results button is
     * offered.
     */
    var remainingCount = 0
    /**
     * Uid of the last card loaded. While more than one card is open, loadCard keeps calling
     * getNextQuestion until it returns a different uid, so skip and next never show the same card
     * twice in a row.
     */
    var previousUid = 0
    /**
     * Raw STACK_UID and FOLDER_UID extras, -1 when absent. stackUid == -1 is what selects folder
     * mode in onCreate.
     */
    var stackUid = 0
    var folderUid = 0
    /**
     * Set whose card is loaded now. In folder mode it is picked from studyStack, or from the
     * chosen card when jumping to a uid. It keys the per-set language preferences read at the end
     * of loadCard.
     */
    var currentStackUid = 0
    /**
     * One of the ANSWER_ constants: NONE while the card is open, CORRECT or WRONG once graded,
     * COMPLETE after the last open card was answered right. showCard redraws choice options as
     * graded for the last three. The list menu is hidden and ignored while COMPLETE.
     */
    @JvmField
    var answerState = ANSWER_NONE
    /**
     * MODE_STACK or MODE_FOLDER. It also decides the kind number handed to the progress calls: 2
     * for a stack and 1 for a folder, both in getOrCreateProgressSession and in
     * insertProgressFlashcard.
     */
    var mode = 0
    /**
     * Index into studyStack for fixed-order folder runs. loadCard wraps it to 0 once it reaches
     * the list size and to the last index below 0. A wrong answer on a set's only open card, or on
     * its highest position, increments it.
     */
    var stackPos = 0
    /**
     * Per-card tallies that showCard resets to 0 at its start. audioCount counts every AudioPlayer
     * created. mediaCount adds up the sizes of the media lists that will be displayed.
     */
    @JvmField
    var audioCount = 0
    @JvmField
    var mediaCount = 0
    /**
     * Progress session that every insertProgressFlashcard and updateProgressSession call writes
     * to. On recreation it is read from the bundle instead of looked up again.
     */
    var sessionId = 0
    /**
     * True while the continue-or-restart prompt is showing. showCard then queues no speech, so
     * nothing is read out behind the dialog; the dialog callbacks clear it.
     */
    var showContinueDialog = false
    lateinit var progressBar: TextProgressBar
    /**
     * Number format with exactly two fraction digits, used for the percentage label on the
     * progress bar.
     */
    lateinit var numberFormat: NumberFormat
    /**
     * Scratch reference reused while iterating choice buttons in showCard and checkAnswer. After a
     * loop it holds whichever option was visited last, not the selected one.
     */
    var currentOption: CompoundButton? = null
    var statsText: TextView? = null
    lateinit var questionText: TextView
    lateinit var answerText: TextView
    var noteText: TextView? = null
    lateinit var countdownText: TextView
    lateinit var answerInput: EditText
    lateinit var showAnswerButton: Button
    lateinit var gotWrongButton: Button
    lateinit var gotRightButton: Button
    lateinit var showResultsButton: Button
    lateinit var answerFlashcardButton: Button
    lateinit var nextFlashcardButton: Button
    lateinit var previousStepButton: Button
    lateinit var nextStepButton: Button
    lateinit var skipButton: ImageButton
    lateinit var noteOuterLayout: LinearLayout
    lateinit var noteLayout: LinearLayout
    lateinit var answersLayout: LinearLayout
    lateinit var answerLayout: LinearLayout
    lateinit var scrollView: ScrollView
    lateinit var chronoView: Chronometer
    /**
     * Quiz time in milliseconds, stored with the session and in the bundle. onCreate formats it
     * into elapsedText for the chronometer. startChrono reads the running time back from that text
     * rather than from this field.
     */
    @JvmField
    var elapsedTime = 0L
    @JvmField
    var elapsedText = "00:00:00"
    /**
     * onPause copies timerRunning into timerWasRunning before stopping the chronometer. onResume
     * restarts it only if it was running, so a card that was already graded stays paused.
     */
    var timerRunning = false
    var timerWasRunning = false
    /**
     * Seconds left on the current card when timeLimit > 0. Every path that starts a new card
     * resets it to timeLimit, and it is saved and restored with the bundle.
     */
    @JvmField
    var countdown = 0
    /**
     * Saved and restored together with countdown; a fresh start sets it to -1.
     */
    @JvmField
    var lastSecond = 0
    /**
     * Built lazily in onResume when sound feedback is on. soundIds maps SOUND_CORRECT and
     * SOUND_WRONG to the sample ids the pool returned. soundVolume is the music stream's level as
     * a fraction: 9 of 15 steps gives 0.6.
     */
    var soundPool: SoundPool? = null
    var soundIds: SparseIntArray? = null
    var soundVolume = 0f
    var vibrateEnabled = false
    var soundEnabled = false
    var showAudioDuration = true
    /**
     * Feedback and ordering switches read once in onCreate from the default shared preferences.
     */
    var ttsEnabled = false
    var shuffleCards = false
    var shuffleAnswers = false
    /**
     * Browse mode (settings_just_show): no grading, timer, progress bar or session writes. Cards
     * are shown with their answers and stepped with the previous and next buttons. onCreate also
     * forces both shuffles off.
     */
    var justShow = false
    /**
     * Per-deck or per-folder switch. For non-choice cards loadCard swaps question and hint on the
     * loaded QuestionSet itself, so grading and speech then use the swapped text.
     */
    var flipQuestionAnswer = false
    var caseInsensitive = false
    var fontSize = 16
    /**
     * Seconds allowed per card from the deck or folder setting, 10 when no number is stored. It is
     * 0 when time limiting is off, and then countdownText stays hidden.
     */
    @JvmField
    var timeLimit = 0
    /**
     * Pending speech requests. speakPending speaks what is flagged and clears both flags, but only
     * once TTS is enabled and ready. Until then the flags stay set and a later speakPending picks
     * them up.
     */
    @JvmField
    var speakQuestion = false
    @JvmField
    var speakAnswer = false
    @JvmField
    var ttsReady = false
    /**
     * Languages for speaking the question and the answer, chosen per set in loadCard. A set with
     * nothing stored falls back to the device default.
     */
    @JvmField
    var questionLocale: Locale? = null
    @JvmField
    var answerLocale: Locale? = null
    @JvmField
    var tts: TextToSpeech? = null
    var listMenuItem: MenuItem? = null
    /**
     * studyStack holds the uids of sets that still have open cards; loadCard picks from it in
     * folder mode. studyStackComplete keeps every set of the run, so restart can refill
     * studyStack. In stack mode each list holds just stackUid.
     */
    var studyStack: ArrayList<Int>? = null
    var studyStackComplete: ArrayList<Int>? = null
    lateinit var prefs: SharedPreferences
    lateinit var imageQuestionLayout: LinearLayout
    lateinit var imageAnswerLayout: LinearLayout
    /**
     * AudioPlayers built by showCard, kept so they can be paused together (onStartPlaying, onStop)
     * or released (next showCard, onDestroy). Each list stays null until its first player is
     * added.
     */
    var answerAudioPlayers: ArrayList<AudioPlayer>? = null
    var questionAudioPlayers: ArrayList<AudioPlayer>? = null
    var choiceAudioPlayers: ArrayList<AudioPlayer>? = null
    /**
     * listLauncher receives the card picked in FlashcardListActivity. resultsLauncher's result is
     * ignored.
     */
    lateinit var listLauncher: ActivityResultLauncher<Intent>
    lateinit var resultsLauncher: ActivityResultLauncher<Intent>
    /**
     * Theme colours resolved once in onCreate: the open, correct and wrong figures in the stats
     * line, and option text in its normal, correct and disabled states.
     */
    var colorOpen = 0
    var colorCorrect = 0
    var colorWrong = 0
    var colorText = 0
    var colorTextDisabled = 0

    // Shows the soft keyboard while the answer field has focus and hides it otherwise
    val focusListener = View.OnFocusChangeListener { view, hasFocus ->
        val inputManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        if (hasFocus) {
            inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        } else {
            inputManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Runs when the TextToSpeech engine finishes initialising. On success it marks the engine
     * ready and speaks anything requested before then, because speakPending does nothing while
     * ttsReady is false. On failure ttsReady stays false and all later speech is skipped.
     */
    val ttsInitListener = TextToSpeech.OnInitListener { status ->
        if (status == TextToSpeech.SUCCESS) {
            ttsReady = true
            speakPending()
        }
    }

    /**
     * One handler for every quiz button, chosen by view id. The timer, answerState and visibility
     * changes in each branch are what the next tap relies on.
     */
    val clickListener = View.OnClickListener { v ->
        when (v.id) {
            // Self-graded card (type 1): reveals the answer and replaces show-answer and skip with
            // the right and wrong buttons. The answer is then spoken if TTS is on.
            R.id.button_show_answer -> {
                showAnswerButton.visibility = View.GONE
                skipButton.visibility = View.GONE
                answerLayout.visibility = View.VISIBLE
                gotWrongButton.visibility = View.VISIBLE
                gotRightButton.visibility = View.VISIBLE
                speakAnswer = true
                speakPending()
            }
            // The learner grades a type 1 card. The progress row is written first. updatePool runs
            // before updateProgressSession and the next loadCard, so studyStack and stackPos
            // already reflect this answer when the next card is chosen.
            R.id.button_got_flashcard_right, R.id.button_got_flashcard_wrong -> {
                val correctAnswer = v.id == R.id.button_got_flashcard_right
                gotWrongButton.visibility = View.GONE
                gotRightButton.visibility = View.GONE
                showResult(correctAnswer)
                answerState = if (correctAnswer) ANSWER_CORRECT else ANSWER_WRONG
                // Arguments: session, the card uid (the class uses currentQuestion.correctCount as
                // that uid everywhere), the stack or folder uid, its kind (1 folder, 2 stack), and
                // 1 for right or 0 for wrong.
                MainApplication.instance.insertProgressFlashcard(sessionId, currentQuestion!!.correctCount,
                        if (mode == MODE_FOLDER) folderUid else stackUid,
                        if (mode == MODE_FOLDER) 1 else 2, if (correctAnswer) 1 else 0)
                if (correctAnswer) {
                    // Only a right answer shrinks the open count and marks the card answered, so a
                    // wrong card stays open and can come round again.
                    remainingCount--
                    correctCount++
                    MainApplication.instance.markAnswered(currentQuestion!!.correctCount)
                } else {
                    wrongCount++
                }
                updatePool(correctAnswer)
                showNote(correctAnswer)
                MainApplication.instance.updateProgressSession(sessionId, totalCount, remainingCount, correctCount, wrongCount, currentQuestion!!.correctCount, elapsedTime)
                updateStats()
                // The last open card was answered right, so the run is complete. The next button
                // is replaced by the results button, and answerState COMPLETE hides the list menu.
                if (remainingCount == 0) {
                    showResultsButton.visibility = View.VISIBLE
                    answerState = ANSWER_COMPLETE
                } else {
                    nextFlashcardButton.visibility = View.VISIBLE
                }
                noteOuterLayout.visibility = View.VISIBLE
                // The timer pauses while the learner reads the result. The next-card button starts
                // it again.
                stopChrono()
            }
            R.id.button_answer_flashcard -> checkAnswer()
            // Skip loads another card without grading it, restarting the countdown. loadCard's
            // previousUid loop keeps the same card from coming back. If nothing loads, the current
            // card stays on screen.
            R.id.button_skip_fwd -> {
                if (loadCard(0, false, false)) {
                    if (timeLimit > 0)
                        countdown = timeLimit
                    showCard()
                }
            }
            // answerState is reset before loadCard: loadCard writes session progress only while
            // the state is not COMPLETE, and showCard draws options ungraded only for NONE. If no
            // card can be loaded, every set is exhausted and the whole run restarts.
            R.id.button_next_flashcard -> {
                answerState = ANSWER_NONE
                if (timeLimit > 0)
                    countdown = timeLimit
                if (loadCard(0, false, false))
                    showCard()
                else
                    restart()
                startChrono()
            }
            R.id.button_show_results -> openResults()
            // Browse steps: -1 loads the previous card and 0 the next one. browseLoad true lets
            // loadCard accept a card whose id is 1.
            R.id.button_previous -> {
                if (loadCard(-1, false, true))
                    showCard()
            }
            R.id.button_next -> {
                if (loadCard(0, false, true))
                    showCard()
            }
        }
    }

    /**
     * Grades typed cards (types 2 and 4) and choice cards (types 3 and 5); type 1 is graded
     * through the buttons instead. Each branch updates the counters, writes a progress row and the
     * session, and applies the same set upkeep as updatePool. The shared tail then swaps the
     * answer button for next or results.
     */
    fun checkAnswer() {
        when (currentQuestion!!.score) {
            2, 4 -> {
                // Typing ends here: the field loses focus, which hides the keyboard through
                // focusListener, and the answer area opens.
                setAnswerInputFocus(false)
                answerInput.visibility = View.GONE
                answerLayout.visibility = View.VISIBLE

                var correctAnswer = false

                // Type 2 compares the trimmed input with DialogFactory.toPlainText of hint, its
                // single expected answer. trim removes every char up to ' ', so input " Paris\n"
                // matches a hint of Paris, and with caseInsensitive "paris" does too.
                if (currentQuestion!!.score != 4) {
                    val answer = DialogFactory.toPlainText(currentQuestion!!.hint)
                    if (caseInsensitive) {
                        correctAnswer = answerInput.text.toString().trim { it <= ' ' }.equals(answer, ignoreCase = true)
                    } else {
                        correctAnswer = answerInput.text.toString().trim { it <= ' ' } == answer
                    }
                } else {
                    // Type 4 accepts any entry of the answer list, compared with its cleanText.
                    // The first match is shown alone and the loop stops. With no match,
                    // showAcceptedAnswers lists every accepted answer.
                    for (flashcardAnswer in currentQuestion!!.answers) {
                        val correctAnswerString = flashcardAnswer.cleanText()
                        if (caseInsensitive) {
                            if (answerInput.text.toString().trim { it <= ' ' }.equals(correctAnswerString, ignoreCase = true)) {
                                answerText.visibility = View.VISIBLE
                                answerText.text = flashcardAnswer.toHtmlText()
                                correctAnswer = true
                                break
                            }
                        } else {
                            if (answerInput.text.toString().trim { it <= ' ' } == correctAnswerString) {
                                answerText.visibility = View.VISIBLE
                                answerText.text = flashcardAnswer.toHtmlText()
                                correctAnswer = true
                                break
                            }
                        }
                    }
                    if (!correctAnswer)
                        showAcceptedAnswers()
                }

                showResult(correctAnswer)
                answerState = if (correctAnswer) ANSWER_CORRECT else ANSWER_WRONG

                if (correctAnswer) {
                    remainingCount--
                    correctCount++
                    MainApplication.instance.insertProgressFlashcard(sessionId, currentQuestion!!.correctCount,
                            if (mode == MODE_FOLDER) folderUid else stackUid,
                            if (mode == MODE_FOLDER) 1 else 2, 1)
                    MainApplication.instance.markAnswered(currentQuestion!!.correctCount)
                    // In folder mode, a set with no open cards left is taken out of studyStack so
                    // loadCard cannot pick it again. currentQuestion.totalCount is the value the
                    // class uses as the card's set uid.
                    if (mode == MODE_FOLDER) {
                        if (MainApplication.instance.countOpenQuestions(currentQuestion!!.totalCount) == 0) {
                            studyStack!!.removeAt(studyStack!!.indexOf(currentQuestion!!.totalCount))
                        }
                    }
                } else {
                    wrongCount++
                    MainApplication.instance.insertProgressFlashcard(sessionId, currentQuestion!!.correctCount,
                            if (mode == MODE_FOLDER) folderUid else stackUid,
                            if (mode == MODE_FOLDER) 1 else 2, 0)

                    // In fixed order, a wrong answer moves on to the next set when this card is
                    // the set's only open card, or when its position lastScore equals
                    // getMaxQuestionPos. lastPos is set to -1, the same value loadCard uses when
                    // it wraps to another set. Shuffled runs skip this because loadCard picks sets
                    // at random.
                    if (!shuffleCards) {
                        if (MainApplication.instance.countOpenQuestions(currentQuestion!!.totalCount) != 1) {
                            val maxPos = MainApplication.instance.getMaxQuestionPos(currentQuestion!!.totalCount)
                            if (maxPos == currentQuestion!!.lastScore) {
                                this.stackPos++
                                MainApplication.instance.lastPos = -1
                            }
                        } else {
                            this.stackPos++
                            MainApplication.instance.lastPos = -1
                        }
                    }

                    // Only a wrong typed answer triggers speech, so the learner hears the expected
                    // answer.
                    speakAnswer = true
                    speakPending()
                }

                showNote(correctAnswer)

                MainApplication.instance.updateProgressSession(sessionId, totalCount, remainingCount, correctCount, wrongCount, currentQuestion!!.correctCount, elapsedTime)
                // The field is emptied so the next typed card starts blank.
                answerInput.setText(null)
            }
            // Options are found again by the tags showCard gave them (0, 1, 2, and so on). The
            // walk stops at the first missing tag, so answers[i] always belongs to the option
            // tagged i.
            3, 5 -> {
                val answers = currentQuestion!!.answers
                var allAnswersCorrect = true
                var i = 0
                while (true) {
                    currentOption = answersLayout.findViewWithTag(i)
                    if (currentOption == null) break

                    val correctAnswer = answers[i].correct

                    // The card counts as right only if every option's checked state equals its
                    // correct flag; one missed correct option or one checked wrong option fails
                    // it. With correct flags [true, false, true] and only the first option
                    // checked, the third option fails the card.
                    if (allAnswersCorrect && (!currentOption!!.isChecked || correctAnswer) && (currentOption!!.isChecked || !correctAnswer)) {
                    } else
                        allAnswersCorrect = false

                    // The option's text is rebuilt without any style, underline, strikethrough or
                    // colour span, so the grading colour and typeface set below are the only
                    // styling left.
                    val spannable = SpannableStringBuilder(currentOption!!.text)
                    spannable.setSpan(StyleSpan(Typeface.NORMAL), 0, spannable.length, 0)

                    val styleSpans = spannable.getSpans(0, spannable.length, StyleSpan::class.java)
                    for (span in styleSpans) {
                        spannable.removeSpan(span)
                    }
                    val underlineSpans = spannable.getSpans(0, spannable.length, UnderlineSpan::class.java)
                    for (span in underlineSpans) {
                        spannable.removeSpan(span)
                    }
                    val strikethroughSpans = spannable.getSpans(0, spannable.length, StrikethroughSpan::class.java)
                    for (span in strikethroughSpans) {
                        spannable.removeSpan(span)
                    }
                    val colorSpans = spannable.getSpans(0, spannable.length, ForegroundColorSpan::class.java)
                    for (span in colorSpans) {
                        spannable.removeSpan(span)
                    }
                    currentOption!!.text = spannable

                    // Options become unclickable once graded. Correct ones turn colorCorrect and
                    // bold, and the rest keep the normal text colour.
                    currentOption!!.isClickable = false

                    if (correctAnswer) {
                        currentOption!!.setTextColor(colorCorrect)
                        currentOption!!.setTypeface(null, Typeface.BOLD)
                    } else {
                        currentOption!!.setTextColor(colorText)
                    }
                    i++
                }

                // Feedback, counters, the progress row and the set upkeep follow the same rules as
                // the typed branch above. The only difference is that a wrong choice card triggers
                // no extra speech here.
                showResult(allAnswersCorrect)
                answerState = if (allAnswersCorrect) ANSWER_CORRECT else ANSWER_WRONG

                if (allAnswersCorrect) {
                    remainingCount--
                    correctCount++
                    MainApplication.instance.insertProgressFlashcard(sessionId, currentQuestion!!.correctCount,
                            if (mode == MODE_FOLDER) folderUid else stackUid,
                            if (mode == MODE_FOLDER) 1 else 2, 1)
                    MainApplication.instance.markAnswered(currentQuestion!!.correctCount)
                    if (mode == MODE_FOLDER) {
                        if (MainApplication.instance.countOpenQuestions(currentQuestion!!.totalCount) == 0) {
                            studyStack!!.removeAt(studyStack!!.indexOf(currentQuestion!!.totalCount))
                        }
                    }
                } else {
                    wrongCount++
                    MainApplication.instance.insertProgressFlashcard(sessionId, currentQuestion!!.correctCount,
                            if (mode == MODE_FOLDER) folderUid else stackUid,
                            if (mode == MODE_FOLDER) 1 else 2, 0)

                    if (!shuffleCards) {
                        if (MainApplication.instance.countOpenQuestions(currentQuestion!!.totalCount) != 1) {
                            val maxPos = MainApplication.instance.getMaxQuestionPos(currentQuestion!!.totalCount)
                            if (maxPos == currentQuestion!!.lastScore) {
                                this.stackPos++
                                MainApplication.instance.lastPos = -1
                            }
                        } else {
                            this.stackPos++
                            MainApplication.instance.lastPos = -1
                        }
                    }
                }
                MainApplication.instance.updateProgressSession(sessionId, totalCount, remainingCount, correctCount, wrongCount, currentQuestion!!.correctCount, elapsedTime)

                showNote(allAnswersCorrect)

                // Second walk over the tags: every option is locked again, and the self-grading
                // buttons are hidden once the first missing tag is reached.
                var tag = 0
                while (true) {
                    currentOption = answersLayout.findViewWithTag(tag)
                    if (currentOption != null) {
                        currentOption!!.isClickable = false
                        tag++
                    } else {
                        gotWrongButton.visibility = View.GONE
                        gotRightButton.visibility = View.GONE
                        break
                    }
                }
            }
        }

        // Tail shared by both graded branches: the stats refresh, the answer and skip buttons go,
        // and either results (no open cards left) or next appears. The note box shows, and the
        // chronometer stops until the next card.
        updateStats()
        answerFlashcardButton.visibility = View.GONE
        skipButton.visibility = View.GONE
        if (remainingCount == 0) {
            showResultsButton.visibility = View.VISIBLE
            answerState = ANSWER_COMPLETE
        } else {
            nextFlashcardButton.visibility = View.VISIBLE
        }
        noteOuterLayout.visibility = View.VISIBLE
        stopChrono()
    }

    // The answer field under the name the focus and scroll handlers use.
    val etAnswer: EditText
        get() = answerInput

    /** Shows the answer panel of a self-graded card whose time ran out. */
    fun displayAnswer() {
        // answerText stays hidden for a card with an empty hint; the grading buttons are left as
        // they are.
        answerLayout.visibility = View.VISIBLE
        if (currentQuestion!!.hint != "")
            answerText.visibility = View.VISIBLE
    }

    /** A typed or choice card whose time ran out is graded with what was entered so far. */
    fun handleTimeout() {
        // A timeout takes exactly the grading, counter, progress and pool path of a pressed answer
        // button, using whatever is in the field or checked at that moment.
        checkAnswer()
    }

    /**
     * The pool upkeep checkAnswer does for types 2-5, for a self-graded card: in folder mode a
     * finished set leaves studyStack, and in fixed order a wrong answer on the set's last open or
     * highest card moves on to the next set.
     */
    fun updatePool(correctAnswer: Boolean) {
        // In folder mode the set uid is removed by value; the class uses
        // currentQuestion.totalCount as that set uid.
        if (correctAnswer) {
            if ((mode == MODE_FOLDER) && (MainApplication.instance.countOpenQuestions(currentQuestion!!.totalCount) == 0))
                studyStack!!.remove(currentQuestion!!.totalCount)
        } else if (!shuffleCards) {
            // One OR replaces checkAnswer's nested test with the same outcome: stackPos advances
            // if this is the set's only open card, or if it sits at the set's highest position.
            if ((MainApplication.instance.countOpenQuestions(currentQuestion!!.totalCount) == 1) ||
                    (MainApplication.instance.getMaxQuestionPos(currentQuestion!!.totalCount) == currentQuestion!!.lastScore)) {
                this.stackPos++
                MainApplication.instance.lastPos = -1
            }
        }
    }

    /** Shows every accepted answer of a type 4 card, one a line. */
    fun showAcceptedAnswers() {
        // A newline goes only between entries, so three accepted answers give three lines with no
        // trailing break.
        val accepted = SpannableStringBuilder()
        for (flashcardAnswer in currentQuestion!!.answers) {
            if (accepted.isNotEmpty())
                accepted.append("\n")
            accepted.append(flashcardAnswer.toHtmlText())
        }
        answerText.visibility = View.VISIBLE
        answerText.text = accepted
    }

    /**
     * Saves the session totals only for a graded run with at least one correct answer. Otherwise
     * the session stays as the last loadCard or grading call wrote it.
     */
    fun finishQuiz() {
        if ((!justShow) && (correctCount > 0)) {
            // currentQuestion is null if no card was ever loaded; 0 is then stored as the last
            // card.
            val lastFlashcardUid = if ((currentQuestion == null)) 0 else currentQuestion!!.correctCount
            MainApplication.instance.updateProgressSession(sessionId, totalCount, remainingCount, correctCount, wrongCount,
                    lastFlashcardUid, elapsedTime)
        }

        // Leaving the quiz is its end: the main screen may then ask for a rating.
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Loads the next card into currentQuestion and returns false when nothing can be loaded. A fwd
     * of 0 picks the next card in sequence and -1 the previous one. Any other value is passed on to
     * getNextFlashcard and getNextQuestion to load a specific card.
     * browseLoad decides whether a result whose id is 1 is accepted.
     */
    fun loadCard(fwd: Int, first: Boolean, browseLoad: Boolean): Boolean {
        // True while getNextQuestion keeps returning the card that was just shown.
        var loadedAlready: Boolean
        // Browsing a folder goes on to the next (or back to the previous) stack where the current
        // stack's positions end, instead of wrapping inside it.
        if (justShow && (mode == MODE_FOLDER) && (fwd <= 0) && (previousUid != 0) && (studyStack!!.size > 1)) {
            // The set counts as wrapped when its next card (its previous one when fwd is -1) is
            // missing, or when that card's position lastScore does not move past lastPos. stackPos
            // then steps to the neighbouring set, and lastPos becomes -1 going forward or 99999999
            // going back. Example: lastPos 7 and next.lastScore 0 going forward advance stackPos
            // by one.
            val pos = MainApplication.instance.lastPos
            // floorMod keeps the index in range when stackPos is negative: stackPos -1 with 3 sets
            // reads index 2.
            val setUid = studyStack!![Math.floorMod(stackPos, studyStack!!.size)]
            val next = MainApplication.instance.getNextQuestion(0, setUid, false, false, true, fwd == 0)
            if ((next == null) || (if (fwd == 0) next.lastScore <= pos else next.lastScore >= pos)) {
                stackPos += if (fwd == 0) 1 else -1
                MainApplication.instance.lastPos = if (fwd == 0) -1 else 99999999
            } else {
                // Puts back the lastPos read before the probing getNextQuestion call, so the real
                // load below starts from the same place.
                MainApplication.instance.lastPos = pos
            }
        }
        // fwd 0 or -1 loads sequentially. A positive fwd is a card uid, which goes straight to
        // getNextQuestion.
        if (fwd <= 0) {
            // With a card already shown and more than one open, loading repeats until a different
            // uid comes back. On the first load, or with one card open, a single call is made,
            // because the only open card must be allowed to repeat.
            if ((previousUid != 0) && (remainingCount > 1)) {
                loadedAlready = true
                while (loadedAlready) {
                    currentStackUid = stackUid

                    if (mode == MODE_FOLDER) {
                        // An empty studyStack means no set has open cards. Returning false makes
                        // the next-card button restart the run, while skip and browse leave the
                        // screen as it is.
                        if (studyStack!!.size == 0) {
                            return false
                        }
                        // Shuffled runs draw a random set on every attempt. Fixed order wraps
                        // stackPos first, e.g. stackPos 3 with 3 sets goes back to 0, and resets
                        // lastPos.
                        if (shuffleCards) {
                            val randomIndex = Random().nextInt(studyStack!!.size)
                            currentStackUid = studyStack!![randomIndex]
                        } else {
                            if (stackPos >= studyStack!!.size) {
                                stackPos = 0
                                MainApplication.instance.lastPos = -1
                            } else if (stackPos < 0) {
                                stackPos = studyStack!!.size - 1
                                MainApplication.instance.lastPos = -1
                            }
                            currentStackUid = studyStack!![stackPos]
                        }
                    }

                    // The first argument 0 asks for no particular card. The last one is true going
                    // forward (fwd 0) and false going back (fwd -1).
                    currentQuestion = MainApplication.instance.getNextQuestion(0, currentStackUid, shuffleCards, shuffleAnswers, justShow, fwd == 0)
                    if (currentQuestion == null) {
                        return false
                    }

                    // The loop ends as soon as a card other than previousUid is loaded, and that
                    // card becomes the new previousUid.
                    if (currentQuestion!!.correctCount != previousUid) {
                        loadedAlready = false
                        previousUid = currentQuestion!!.correctCount
                    }
                }
            } else {
                currentStackUid = stackUid

                if (mode == MODE_FOLDER) {
                    if (studyStack!!.size == 0) {
                        return false
                    }
                    if (shuffleCards) {
                        val randomIndex = Random().nextInt(studyStack!!.size)
                        currentStackUid = studyStack!![randomIndex]
                    } else {
                        if (stackPos >= studyStack!!.size) {
                            stackPos = 0
                            MainApplication.instance.lastPos = -1
                        } else if (stackPos < 0) {
                            stackPos = studyStack!!.size - 1
                            MainApplication.instance.lastPos = -1
                        }
                        currentStackUid = studyStack!![stackPos]
                    }
                }

                currentQuestion = MainApplication.instance.getNextQuestion(0, currentStackUid,
                        shuffleCards, shuffleAnswers, justShow, fwd == 0)
                if (currentQuestion == null) {
                    return false
                }

                previousUid = currentQuestion!!.correctCount
            }
        } else {
            // Jump to a chosen uid. In folder mode the card's own set is looked up first, so
            // getNextQuestion searches the right set; if the card is not found, stackUid (-1 in
            // folder mode) is passed.
            currentStackUid = stackUid

            if (mode == MODE_FOLDER) {
                val flashcard = MainApplication.instance.getFlashcardByUid(fwd)
                if (flashcard != null) {
                    currentStackUid = flashcard.totalCount
                }
            }

            currentQuestion = MainApplication.instance.getNextQuestion(fwd, currentStackUid,
                    shuffleCards, shuffleAnswers, justShow, true)
            if (currentQuestion == null) {
                return false
            } else if (!browseLoad && (currentQuestion!!.id == 1)) {
                return false
            }
        }

        // Every successful load records the card as the session's last card, so a later start
        // resumes on it. Nothing is written once the run is complete.
        if (!justShow) {
            if (answerState != ANSWER_COMPLETE) {
                MainApplication.instance.updateProgressSession(sessionId, totalCount, remainingCount,
                        correctCount, wrongCount, currentQuestion!!.correctCount, elapsedTime)
            }
        }

        // Only non-choice cards are flipped, since choice cards keep their answers in a list, not
        // in hint. After the swap checkAnswer compares typed input with the former question: a
        // card Haus with hint house, flipped, expects Haus.
        if (!DialogFactory.isChoiceType(currentQuestion!!.score)) {
            if (flipQuestionAnswer) {
                val oldQuestion: String = currentQuestion!!.hint
                currentQuestion!!.hint = currentQuestion!!.question
                currentQuestion!!.question = oldQuestion.toString()
            }
        }

        // The locales are left as they were when no set uid is known.
        if (currentStackUid != 0) {
            val deviceLocale = Locale.getDefault()
            // The settings' spinner stores "en_US" (Locale.toString()), the legacy flags "de-DE".
            var storedLanguage = prefs.getString("settings_deck_language_question_$currentStackUid", "")
            // A stored en_US becomes the tag en-US; an empty value keeps the device locale.
            questionLocale = if (storedLanguage!!.length > 0) Locale.forLanguageTag(storedLanguage.replace('_', '-')) else deviceLocale
            storedLanguage = prefs.getString("settings_deck_language_answer_$currentStackUid", "")
            answerLocale = if (storedLanguage!!.length > 0) Locale.forLanguageTag(storedLanguage.replace('_', '-')) else deviceLocale

            // In stack mode the per-language boolean flags override the stored tag. They are
            // tested in a fixed order, so if several are set German wins, then English, French,
            // Spanish and Italian.
            if (mode == MODE_STACK) {
                if (prefs.getBoolean("settings_deck_language_question_german_$currentStackUid", false)) {
                    questionLocale = Locale.GERMAN
                } else if (prefs.getBoolean("settings_deck_language_question_english_$currentStackUid", false)) {
                    questionLocale = Locale.ENGLISH
                } else if (prefs.getBoolean("settings_deck_language_question_french_$currentStackUid", false)) {
                    questionLocale = Locale.FRENCH
                } else if (prefs.getBoolean("settings_deck_language_question_spanish_$currentStackUid", false)) {
                    questionLocale = Locale("es", "ES")
                } else if (prefs.getBoolean("settings_deck_language_question_italian_$currentStackUid", false)) {
                    questionLocale = Locale.ITALIAN
                }

                if (prefs.getBoolean("settings_deck_language_answer_german_$currentStackUid", false)) {
                    answerLocale = Locale.GERMAN
                } else if (prefs.getBoolean("settings_deck_language_answer_english_$currentStackUid", false)) {
                    answerLocale = Locale.ENGLISH
                } else if (prefs.getBoolean("settings_deck_language_answer_french_$currentStackUid", false)) {
                    answerLocale = Locale.FRENCH
                } else if (prefs.getBoolean("settings_deck_language_answer_spanish_$currentStackUid", false)) {
                    answerLocale = Locale("es", "ES")
                } else if (prefs.getBoolean("settings_deck_language_answer_italian_$currentStackUid", false)) {
                    answerLocale = Locale.ITALIAN
                }
            }
        }

        return true
    }

    /**
     * Plays the correct or wrong sample at the volume measured in onResume, with priority 1, no
     * loop and normal rate. It also vibrates: VIBRATE_CORRECT gives two 150 ms pulses 60 ms apart,
     * VIBRATE_WRONG one 200 ms pulse, and -1 means no repeat.
     */
    fun showResult(correctAnswer: Boolean) {
        if (soundEnabled) {
            soundPool!!.play(
                    soundIds!!.get(if (correctAnswer) SOUND_CORRECT else SOUND_WRONG),
                    soundVolume, soundVolume, 1, 0, 1.0f)
        }

        if (vibrateEnabled) {
            val vibrator = this.getSystemService(VIBRATOR_SERVICE) as Vibrator
            if (vibrator.hasVibrator()) {
                vibrator.vibrate(VibrationEffect.createWaveform(if ((correctAnswer)) VIBRATE_CORRECT else VIBRATE_WRONG, -1))
            }
        }
    }

    /**
     * Starts the run over: studyStack is refilled from studyStackComplete, the counters are zeroed
     * and remainingCount goes back to totalCount. In a graded run the session is rewritten, its
     * per-card rows deleted and the answered flags rebuilt before the timer restarts. The first
     * card is loaded last; if none loads, the old card stays on screen.
     */
    fun restart() {
        studyStack!!.clear()
        studyStack!!.addAll(studyStackComplete!!)

        MainApplication.instance.lastPos = -1

        correctCount = 0
        wrongCount = 0
        remainingCount = totalCount
        elapsedTime = 0
        progressBar.setProgress(0)
        progressBar.setText("0 %")

        if (!justShow) {
            MainApplication.instance.updateProgressSession(sessionId, totalCount, remainingCount,
                    correctCount, wrongCount, 0, elapsedTime)
            // The rows are deleted before updateAnsweredState runs, so the answered flags are
            // rebuilt from a session with no answers.
            MainApplication.instance.deleteProgressFlashcards(sessionId)
            MainApplication.instance.updateAnsweredState(studyStack!!, sessionId)

            if (timeLimit > 0)
                countdown = timeLimit

            // Setting the base to now makes the chronometer read 00:00, which startChrono then
            // parses as 0 ms.
            chronoView.base = SystemClock.elapsedRealtime()
            chronoView.stop()

            startChrono()
        }

        updateStats()

        if (loadCard(0, true, false))
            showCard()
    }

    /**
     * Turning focus off also makes the field unfocusable, so clearFocus reaches focusListener and
     * the keyboard is hidden. Turning it on requests focus, which shows the keyboard.
     */
    fun setAnswerInputFocus(yes: Boolean) {
        answerInput.isCursorVisible = yes
        answerInput.isFocusable = yes
        answerInput.isFocusableInTouchMode = yes
        if (yes)
            answerInput.requestFocus()
        else
            answerInput.clearFocus()
    }

    /**
     * Green box with the correct note, or red box with the wrong note. Graded paths call it, and
     * so does onCreate when it restores a graded card.
     */
    fun showNote(correct: Boolean) {
        noteText!!.text = getString(if (correct) R.string.note_answer_correct else R.string.note_answer_wrong)
        noteLayout.setBackgroundResource(if (correct) R.drawable.box_green else R.drawable.box_red)
    }

    /**
     * Draws currentQuestion. It releases the previous card's players, counts media and sets the
     * question text. It then lays out type 1 (self-graded), types 2 and 4 (typed) or any other
     * type (choices), loads question and answer media from the card's folder, and finally queues
     * speech unless the continue dialog is showing.
     */
    fun showCard() {
        audioCount = 0
        mediaCount = 0
        // Each old player is released before new ones are built, so no audio from the previous
        // card keeps playing.
        if (answerAudioPlayers != null) {
            if (answerAudioPlayers!!.size > 0) {
                for (audioPlayer in answerAudioPlayers!!) {
                    audioPlayer.release()
                }
                answerAudioPlayers = null
            }
        }
        if (questionAudioPlayers != null) {
            if (questionAudioPlayers!!.size > 0) {
                for (audioPlayer in questionAudioPlayers!!) {
                    audioPlayer.release()
                }
                questionAudioPlayers = null
            }
        }
        if (choiceAudioPlayers != null) {
            if (choiceAudioPlayers!!.size > 0) {
                for (audioPlayer in choiceAudioPlayers!!) {
                    audioPlayer.release()
                }
                choiceAudioPlayers = null
            }
        }

        // mediaCount follows which media are displayed. For unflipped non-choice cards the images
        // list always counts, and the audio list counts only outside types 2 and 4; flipping
        // reverses that. A type 2 card with 2 images and 1 audio counts 2 unflipped and 1 flipped.
        if (!DialogFactory.isChoiceType(currentQuestion!!.score)) {
            if (!flipQuestionAnswer) {
                if (currentQuestion!!.images.size > 0)
                    mediaCount += currentQuestion!!.images.size
                if ((currentQuestion!!.score != 2) && (currentQuestion!!.score != 4)) {
                    if (currentQuestion!!.audio.size > 0)
                        mediaCount += currentQuestion!!.audio.size
                }
            } else {
                if (currentQuestion!!.audio.size > 0)
                    mediaCount += currentQuestion!!.audio.size
                if ((currentQuestion!!.score != 2) && (currentQuestion!!.score != 4)) {
                    if (currentQuestion!!.images.size > 0)
                        mediaCount += currentQuestion!!.images.size
                }
            }
        } else {
            if (currentQuestion!!.audio.size > 0)
                mediaCount += currentQuestion!!.audio.size
            if ((currentQuestion!!.score != 2) && (currentQuestion!!.score != 4)) {
                if (currentQuestion!!.images.size > 0)
                    mediaCount += currentQuestion!!.images.size
            }
        }

        if (currentQuestion!!.answers.size > 0) {
            for (flashcardAnswer in currentQuestion!!.answers) {
                if (flashcardAnswer.media.size > 0)
                    mediaCount += flashcardAnswer.media.size
            }
        }

        // Each new card starts scrolled to the top.
        scrollView.scrollTo(0, 0)

        // A card with an empty question hides the question view instead of showing a blank line.
        if (currentQuestion!!.question == "") {
            questionText.visibility = View.GONE
        } else {
            questionText.visibility = View.VISIBLE
            questionText.text = QuestionSet.formatHtml(currentQuestion!!.question)
        }

        when (currentQuestion!!.score) {
            // Type 1: the answer area stays hidden until show-answer is pressed, except in browse
            // mode where it is visible at once. Skip appears only while more than one card is
            // open.
            1 -> {
                answerLayout.visibility = if (justShow) View.VISIBLE else View.GONE
                answersLayout.visibility = View.GONE
                noteOuterLayout.visibility = View.GONE
                if (currentQuestion!!.hint == "")
                    answerText.visibility = View.GONE
                else {
                    answerText.visibility = View.VISIBLE
                    answerText.text = QuestionSet.formatHtml(currentQuestion!!.hint)
                }

                answerInput.visibility = View.GONE
                setAnswerInputFocus(false)
                answerFlashcardButton.visibility = View.GONE
                showAnswerButton.visibility = if (justShow) View.GONE else View.VISIBLE
                if ((remainingCount > 1) && (!justShow))
                    skipButton.visibility = View.VISIBLE
                else
                    skipButton.visibility = View.GONE
                nextFlashcardButton.visibility = View.GONE

                if (justShow) {
                    previousStepButton.visibility = View.VISIBLE
                    nextStepButton.visibility = View.VISIBLE
                }
            }
            // Typed cards: in browse mode the answer is shown at once (for type 4, every accepted
            // answer). Otherwise an empty, focused field and the answer button appear.
            2, 4 -> {
                answerLayout.visibility = if (justShow) View.VISIBLE else View.GONE
                answersLayout.visibility = View.GONE
                noteOuterLayout.visibility = View.GONE
                if (currentQuestion!!.hint == "")
                    answerText.visibility = View.GONE
                else {
                    answerText.visibility = View.VISIBLE
                    answerText.text = QuestionSet.formatHtml(currentQuestion!!.hint)
                }

                showAnswerButton.visibility = View.GONE
                skipButton.visibility = View.GONE
                nextFlashcardButton.visibility = View.GONE

                if (justShow) {
                    if (currentQuestion!!.score == 4)
                        showAcceptedAnswers()
                    previousStepButton.visibility = View.VISIBLE
                    nextStepButton.visibility = View.VISIBLE
                } else {
                    answerFlashcardButton.visibility = View.VISIBLE
                    if (remainingCount > 1) {
                        skipButton.visibility = View.VISIBLE
                    } else {
                        skipButton.visibility = View.GONE
                    }
                    answerInput.visibility = View.VISIBLE
                    answerInput.setText(null)
                    setAnswerInputFocus(true)
                }
            }
            else -> {
                answerInput.visibility = View.GONE
                setAnswerInputFocus(false)
                answersLayout.visibility = View.VISIBLE
                answerLayout.visibility = View.GONE
                noteOuterLayout.visibility = View.GONE
                showAnswerButton.visibility = View.GONE
                skipButton.visibility = View.GONE

                val answerList = currentQuestion!!.answers
                answersLayout.removeAllViews()

                // 8 dp converted to pixels for the current screen, e.g. 16 px at density 2.0.
                val ownMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics).toInt()
                var radioButtonGroup: RadioGroup? = null

                if (currentQuestion!!.score == 5) {
                    radioButtonGroup = RadioGroup(applicationContext)
                }
                for (i in answerList.indices) {
                    val flashcardAnswer = answerList[i]

                    currentOption = if (currentQuestion!!.score == 5) {
                        RadioButton(applicationContext)
                    } else {
                        CheckBox(applicationContext)
                    }
                    currentOption!!.setLineSpacing(0f, 1.2f)
                    currentOption!!.buttonTintList = ContextCompat.getColorStateList(this, R.color.branding_primary)

                    val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    params.setMargins(0, 0, ownMargin, 0)
                    currentOption!!.layoutParams = params
                    currentOption!!.setTextSize(fontSize.toFloat())
                    // When the card is already graded, for example after recreation, options are
                    // drawn graded: correct ones green and bold, and checked if the card was right
                    // or the run is complete; the others greyed.
                    if ((answerState == ANSWER_CORRECT) || (answerState == ANSWER_WRONG) || (answerState == ANSWER_COMPLETE)) {
                        val spannable = SpannableStringBuilder(flashcardAnswer.toHtmlText())
                        spannable.setSpan(StyleSpan(Typeface.NORMAL), 0, spannable.length, 0)

                        val styleSpans = spannable.getSpans(0, spannable.length, StyleSpan::class.java)
                        for (span in styleSpans) {
                            spannable.removeSpan(span)
                        }
                        val underlineSpans = spannable.getSpans(0, spannable.length, UnderlineSpan::class.java)
                        for (span in underlineSpans) {
                            spannable.removeSpan(span)
                        }
                        val strikethroughSpans = spannable.getSpans(0, spannable.length, StrikethroughSpan::class.java)
                        for (span in strikethroughSpans) {
                            spannable.removeSpan(span)
                        }
                        val colorSpans = spannable.getSpans(0, spannable.length, ForegroundColorSpan::class.java)
                        for (span in colorSpans) {
                            spannable.removeSpan(span)
                        }
                        currentOption!!.text = spannable

                        if (flashcardAnswer.correct) {
                            currentOption!!.setTextColor(colorCorrect)
                            currentOption!!.setTypeface(null, Typeface.BOLD)
                            if ((answerState == ANSWER_CORRECT) || (answerState == ANSWER_COMPLETE))
                                currentOption!!.isChecked = true
                        } else {
                            currentOption!!.setTextColor(colorTextDisabled)
                        }
                    } else {
                        currentOption!!.text = flashcardAnswer.toHtmlText()
                        currentOption!!.setTextColor(colorText)
                    }

                    // The answer index as tag is how checkAnswer finds the options again in order.
                    currentOption!!.tag = i
                    currentOption!!.gravity = Gravity.CENTER_VERTICAL
                    currentOption!!.visibility = View.VISIBLE

                    // A card that is ungraded or was answered wrong starts with nothing checked;
                    // the learner's earlier picks are not restored.
                    if ((answerState != ANSWER_CORRECT) && (answerState != ANSWER_COMPLETE))
                        currentOption!!.isChecked = false

                    currentOption!!.isFocusable = true
                    currentOption!!.isClickable = true

                    if (currentQuestion!!.score == 5) {
                        if (radioButtonGroup != null) {
                            radioButtonGroup.addView(currentOption)
                        }
                    } else {
                        answersLayout.addView(currentOption)
                    }

                    val answerMedia = flashcardAnswer.media
                    if (answerMedia.size > 0) {
                        val answerSubFolder: File
                        // Card media lives in
                        // filesDir/flashcard_images/images_<totalCount>_<correctCount>, e.g.
                        // totalCount 3 and correctCount 42 give images_3_42.
                        val mediaFolder = File("$filesDir/flashcard_images/images_${currentQuestion!!.totalCount}_${currentQuestion!!.correctCount}")
                        answerSubFolder = mediaFolder
                        val linearLayout = LinearLayout(applicationContext)
                        linearLayout.orientation = LinearLayout.VERTICAL
                        linearLayout.visibility = View.VISIBLE
                        linearLayout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)

                        for (pMedia in answerMedia) {
                            // Media whose volume value is 0, 1 or 3 becomes a zoomable PhotoView
                            // loaded by Coil behind a spinning placeholder. Any other value
                            // becomes an AudioPlayer.
                            if ((pMedia.volume == 3) || (pMedia.volume == 1) || (pMedia.volume == 0)) {
                                val imageView = PhotoView(applicationContext, null)
                                val params2 = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                                params2.setMargins(0, ownMargin, 0, ownMargin)
                                imageView.layoutParams = params2
                                // The view is created hidden and handed to PhotoLoadListener,
                                // together with the placeholder, as the request's target.
                                imageView.visibility = View.GONE
                                imageView.adjustViewBounds = true
                                linearLayout.addView(imageView)
                                imageView.setZoomable(true)
                                val imageDrawable = CircularProgressDrawable(this)
                                imageDrawable.setStyle(CircularProgressDrawable.LARGE)
                                imageDrawable.strokeWidth = 5f
                                imageDrawable.start()

                                val imageBuilder = ImageRequest.Builder(this)
                                imageBuilder.data(File(answerSubFolder, pMedia.filename))
                                imageBuilder.placeholder(imageDrawable)
                                imageBuilder.target(PhotoLoadListener(imageDrawable, imageView, this, 0))
                                val request = imageBuilder.build()
                                Coil.imageLoader(this).enqueue(request)
                            } else {
                                audioCount++
                                val audioPlayer = AudioPlayer(this)
                                audioPlayer.prepare(File(answerSubFolder, pMedia.filename), showAudioDuration)
                                audioPlayer.setCallback(this)

                                if (choiceAudioPlayers == null) {
                                    choiceAudioPlayers = ArrayList()
                                }
                                choiceAudioPlayers!!.add(audioPlayer)
                                linearLayout.addView(audioPlayer)
                            }
                        }
                        // For radio cards the media block is added to the RadioGroup right after
                        // its option, so it stays beside that option.
                        if (currentQuestion!!.score == 5) {
                            if (radioButtonGroup != null) {
                                radioButtonGroup.addView(linearLayout)
                            }
                        } else {
                            answersLayout.addView(linearLayout)
                        }
                    }

                    // A graded card's options cannot be changed. In browse mode the correct
                    // options are shown checked and locked.
                    if (answerState != ANSWER_NONE) {
                        currentOption!!.isClickable = false
                    }

                    if (justShow) {
                        if (flashcardAnswer.correct) {
                            currentOption!!.isChecked = true
                        }
                        currentOption!!.isClickable = false
                    }
                }
                // The group goes into answersLayout only after the loop, so it holds every option
                // and media block in answer order.
                if (currentQuestion!!.score == 5) {
                    answersLayout.addView(radioButtonGroup)
                }
                nextFlashcardButton.visibility = View.GONE

                if (justShow) {
                    showAnswerButton.visibility = View.GONE
                    skipButton.visibility = View.GONE
                    previousStepButton.visibility = View.VISIBLE
                    nextStepButton.visibility = View.VISIBLE
                } else {
                    answerFlashcardButton.visibility = View.VISIBLE
                    if (remainingCount > 1) {
                        skipButton.visibility = View.VISIBLE
                    } else {
                        skipButton.visibility = View.GONE
                    }
                }
            }
        }
        // Media views from the previous card are removed and both areas hidden; below, an area is
        // shown again only if it gets media.
        if (imageQuestionLayout.childCount > 0)
            imageQuestionLayout.removeAllViews()
        if (imageAnswerLayout.childCount > 0)
            imageAnswerLayout.removeAllViews()
        imageQuestionLayout.visibility = View.GONE
        imageAnswerLayout.visibility = View.GONE
        var imageSubFolder: File
        val mediaFolder = File("$filesDir/flashcard_images/images_${currentQuestion!!.totalCount}_${currentQuestion!!.correctCount}")
        imageSubFolder = mediaFolder
        // A card without a media folder shows no question or answer media.
        if (imageSubFolder.exists()) {
            // Question media is skipped only for a typed card (score 2 or 4) that is flipped and
            // not a choice type, because it would reveal the answer. It goes to the question area
            // unless the card is flipped, in which case it goes to the answer area.
            if (DialogFactory.isChoiceType(currentQuestion!!.score) || (!flipQuestionAnswer) || ((currentQuestion!!.score != 2) && (currentQuestion!!.score != 4))) {
                if (currentQuestion!!.images.size > 0) {
                    if (DialogFactory.isChoiceType(currentQuestion!!.score) || (!flipQuestionAnswer))
                        imageQuestionLayout.visibility = View.VISIBLE
                    else
                        imageAnswerLayout.visibility = View.VISIBLE
                    // The same image-or-player split as answer media. PhotoLoadListener gets 1 as
                    // its last argument here, 0 for answer options and 2 for the audio list below.
                    for (pMedia in currentQuestion!!.images) {
                        if ((pMedia.volume == 3) || (pMedia.volume == 1) || (pMedia.volume == 0)) {
                            val imageView = PhotoView(applicationContext, null)
                            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                            val ownMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics).toInt()
                            params.setMargins(0, ownMargin, 0, ownMargin)
                            imageView.layoutParams = params
                            imageView.visibility = View.GONE
                            imageView.adjustViewBounds = true
                            if (DialogFactory.isChoiceType(currentQuestion!!.score) || (!flipQuestionAnswer))
                                imageQuestionLayout.addView(imageView)
                            else
                                imageAnswerLayout.addView(imageView)
                            imageView.setZoomable(true)
                            val imageDrawable = CircularProgressDrawable(this)
                            imageDrawable.setStyle(CircularProgressDrawable.LARGE)
                            imageDrawable.strokeWidth = 5f
                            imageDrawable.start()

                            val imageBuilder = ImageRequest.Builder(this)
                            imageBuilder.data(File(imageSubFolder, pMedia.filename))
                            imageBuilder.placeholder(imageDrawable)
                            imageBuilder.target(PhotoLoadListener(imageDrawable, imageView, this, 1))
                            val request = imageBuilder.build()
                            Coil.imageLoader(this).enqueue(request)
                        } else {
                            audioCount++
                            val audioPlayer = AudioPlayer(this)
                            audioPlayer.prepare(File(imageSubFolder, pMedia.filename), showAudioDuration)
                            audioPlayer.setCallback(this)
                            // Players from the images list go into answerAudioPlayers and those
                            // from the audio list into questionAudioPlayers, whatever area they
                            // appear in. All three lists are paused and released together, so the
                            // split changes nothing there.
                            if (answerAudioPlayers == null) {
                                answerAudioPlayers = ArrayList()
                            }
                            answerAudioPlayers!!.add(audioPlayer)
                            if (DialogFactory.isChoiceType(currentQuestion!!.score) || (!flipQuestionAnswer))
                                imageQuestionLayout.addView(audioPlayer)
                            else
                                imageAnswerLayout.addView(audioPlayer)
                        }
                    }
                }
            }
            // Answer media follows the mirror rule: for a typed card it appears only when flipped.
            // It goes to the answer area normally and to the question area when flipped.
            if ((!DialogFactory.isChoiceType(currentQuestion!!.score) && flipQuestionAnswer) || ((currentQuestion!!.score != 2) && (currentQuestion!!.score != 4))) {
                if (currentQuestion!!.audio.size > 0) {
                    if (DialogFactory.isChoiceType(currentQuestion!!.score) || (!flipQuestionAnswer))
                        imageAnswerLayout.visibility = View.VISIBLE
                    else
                        imageQuestionLayout.visibility = View.VISIBLE
                    for (pMedia in currentQuestion!!.audio) {
                        if ((pMedia.volume == 3) || (pMedia.volume == 1) || (pMedia.volume == 0)) {
                            val imageView = PhotoView(applicationContext, null)
                            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                            val ownMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics).toInt()
                            params.setMargins(0, ownMargin, 0, ownMargin)
                            imageView.layoutParams = params
                            imageView.visibility = View.GONE
                            imageView.adjustViewBounds = true
                            if (DialogFactory.isChoiceType(currentQuestion!!.score) || (!flipQuestionAnswer))
                                imageAnswerLayout.addView(imageView)
                            else
                                imageQuestionLayout.addView(imageView)
                            imageView.setZoomable(true)
                            val imageDrawable = CircularProgressDrawable(this)
                            imageDrawable.setStyle(CircularProgressDrawable.LARGE)
                            imageDrawable.strokeWidth = 5f
                            imageDrawable.start()

                            val requestBuilder = ImageRequest.Builder(this)
                            requestBuilder.data(File(imageSubFolder, pMedia.filename))
                            requestBuilder.placeholder(imageDrawable)
                            requestBuilder.target(PhotoLoadListener(imageDrawable, imageView, this, 2))
                            val request = requestBuilder.build()
                            Coil.imageLoader(this).enqueue(request)
                        } else {
                            audioCount++
                            val audioPlayer = AudioPlayer(this)
                            audioPlayer.prepare(File(imageSubFolder, pMedia.filename), showAudioDuration)
                            audioPlayer.setCallback(this)
                            if (questionAudioPlayers == null) {
                                questionAudioPlayers = ArrayList()
                            }
                            questionAudioPlayers!!.add(audioPlayer)
                            if (DialogFactory.isChoiceType(currentQuestion!!.score) || (!flipQuestionAnswer))
                                imageAnswerLayout.addView(audioPlayer)
                            else
                                imageQuestionLayout.addView(audioPlayer)
                        }
                    }
                }
            }
        }

        // Graded non-choice cards speak only the question, leaving the answer to be recalled.
        // Choice cards also read their options, and browse mode speaks both parts.
        if (!showContinueDialog) {
            if (!justShow) {
                if (!DialogFactory.isChoiceType(currentQuestion!!.score))
                    speakQuestion = true
                else {
                    speakAnswer = true
                    speakQuestion = true
                }
            } else {
                speakAnswer = true
                speakQuestion = true
            }
            speakPending()
        }
    }

    /**
     * Elapsed time is stored before the results screen opens. When the run is complete it is a
     * plain start; otherwise it goes through resultsLauncher with the enter and leave animations.
     */
    fun openResults() {
        setAnswerInputFocus(false)

        MainApplication.instance.updateElapsedTimeOfSession(sessionId, elapsedTime)
        val intent = Intent(applicationContext, ResultsActivity::class.java)
        intent.putExtra("PROGRESS_SESSION", sessionId)
        if (remainingCount == 0)
            this@QuizActivity.startActivity(intent)
        else
            resultsLauncher.launch(intent, ActivityOptionsCompat.makeCustomAnimation(this, R.anim.animation_enter, R.anim.animation_leave))
    }

    /**
     * Builds "open left. correct correct. wrong wrong." with each number in its colour; browse
     * mode shows only the total. For example, 7 right of 12 sets the bar to 58 (58.33 rounded) and
     * the label to 58.33 % in the device's number format. The bar is left untouched while nothing
     * is right.
     */
    fun updateStats() {
        val open = SpannableStringBuilder(remainingCount.toString())
        open.setSpan(ForegroundColorSpan(colorOpen), 0, open.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (!justShow) {
            val correct = SpannableStringBuilder(correctCount.toString())
            correct.setSpan(ForegroundColorSpan(colorCorrect), 0, correct.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            val wrong = SpannableStringBuilder(wrongCount.toString())
            wrong.setSpan(ForegroundColorSpan(colorWrong), 0, wrong.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            val concatString = TextUtils.concat(
                    open,
                    " " + getString(R.string.results_left) + ". ",
                    correct,
                    " " + getString(R.string.results_correct) + ". ",
                    wrong,
                    " " + getString(R.string.results_wrong) + ".")

            statsText!!.text = concatString
            if (correctCount > 0) {
                progressBar.setProgress(((correctCount * 100).toFloat() / totalCount).roundToInt())
                progressBar.setText("${numberFormat.format(correctCount * 100.0 / totalCount)} %")
            }
        } else {
            val concatString = TextUtils.concat(
                    open,
                    " " + getString(R.string.results_total_questions_text_header) + ".")

            statsText!!.text = concatString
        }
    }

    /**
     * Empty text is skipped. QUEUE_ADD chains each call after the flush that speakPending starts
     * with.
     */
    fun speak(words: String) {
        if (words.isEmpty())
            return
        if ((tts != null) && ttsReady) {
            tts!!.speak(words, TextToSpeech.QUEUE_ADD, null, null)
        }
    }

    /**
     * Opens with one second of silence that also flushes anything still queued, then queues the
     * question in questionLocale and the answer in answerLocale. The flags are cleared only when
     * speech actually ran, so requests made while TTS is off or not ready stay pending.
     */
    fun speakPending() {
        if (ttsEnabled && (tts != null) && ttsReady) {
            tts!!.playSilentUtterance(1000, TextToSpeech.QUEUE_FLUSH, null)
            if (speakQuestion) {
                tts!!.setLanguage(questionLocale)
                speak(DialogFactory.toPlainText(currentQuestion!!.question))
            }
            if (speakAnswer) {
                tts!!.setLanguage(answerLocale)
                if (DialogFactory.isChoiceType(currentQuestion!!.score)) {
                    var tmp = getString(R.string.quiz_possible_answers)
                    speak(tmp)
                    for (answer in currentQuestion!!.answers) {
                        tmp = answer.cleanText()
                        speak(tmp)
                    }
                } else {
                    // Type 4 keeps its accepted answers in the answer list, not in hint.
                    if (currentQuestion!!.score == 4)
                        for (answer in currentQuestion!!.answers)
                            speak(answer.cleanText())
                    var answerTmp: String = DialogFactory.toPlainText(currentQuestion!!.hint)
                    // A 3600-character answer is spoken as seven 500-character chunks and a final
                    // 100-character one. Answers of 3500 characters or fewer go out in a single
                    // call.
                    if (answerTmp.length > 3500) {
                        // Long answers are spoken in chunks of 500 characters
                        do {
                            val answerChunk = answerTmp.substring(0, 500)
                            speak(answerChunk)
                            answerTmp = answerTmp.substring(500)
                        } while (answerTmp.length > 500)
                        if (answerTmp.length > 0)
                            speak(answerTmp)
                    } else
                        speak(DialogFactory.toPlainText(currentQuestion!!.hint))
                }
            }
            speakAnswer = false
            speakQuestion = false
        }
    }

    /**
     * Resumes from the time on display rather than from elapsedTime: the text (MM:SS or HH:MM:SS)
     * is parsed to milliseconds and the base is set that far in the past. For example 01:02:05
     * gives 3600000 + 120000 + 5000 = 3725000 ms. Browse mode never runs the timer.
     */
    fun startChrono() {
        if (justShow) return
        timerRunning = true
        val sequence: CharSequence = chronoView.text.toString()
        val stripped: Array<String> = sequence.toString().trim { it <= ' ' }.split(":").toTypedArray()
        var milliseconds = 0
        for (i in stripped.indices) {
            stripped[i] = stripped[i].trim { it <= ' ' }
            if (stripped[i].startsWith("0")) {
                // ^0+(?!$) strips leading zeros but never the last character, so 05 becomes 5 and
                // 00 becomes 0, which parseInt accepts.
                stripped[i] = stripped[i].replaceFirst("^0+(?!\$)".toRegex(), "")
            }
        }
        if (stripped.size == 2) {
            milliseconds = Integer.parseInt(stripped[0]) * 60 * 1000 + Integer.parseInt(stripped[1]) * 1000
        } else if (stripped.size == 3) {
            milliseconds = Integer.parseInt(stripped[0]) * 60 * 60 * 1000 + Integer.parseInt(stripped[1]) * 60 * 1000 +
                    Integer.parseInt(stripped[2]) * 1000
        }
        chronoView.base = SystemClock.elapsedRealtime() - milliseconds
        chronoView.start()
    }

    fun stopChrono() {
        timerRunning = false
        chronoView.stop()
    }

    /**
     * Any player starting playback first pauses every player of the card.
     */
    override fun onStartPlaying() {
        pauseAllAudio()
    }

    fun pauseAllAudio() {
        if (answerAudioPlayers != null) {
            if (answerAudioPlayers!!.size > 0) {
                for (audioPlayer in answerAudioPlayers!!) {
                    audioPlayer.pause()
                }
            }
        }
        if (questionAudioPlayers != null) {
            if (questionAudioPlayers!!.size > 0) {
                for (audioPlayer in questionAudioPlayers!!) {
                    audioPlayer.pause()
                }
            }
        }
        if (choiceAudioPlayers != null) {
            if (choiceAudioPlayers!!.size > 0) {
                for (audioPlayer in choiceAudioPlayers!!) {
                    audioPlayer.pause()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Back goes through finishQuiz, so session totals are saved and RESULT_OK is returned as
        // with the home button.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finishQuiz()
            }
        })

        colorOpen = resources.getColor(R.color.study_stats_open, theme)
        colorCorrect = resources.getColor(R.color.study_stats_correct, theme)
        colorWrong = resources.getColor(R.color.study_stats_wrong, theme)
        colorText = resources.getColor(R.color.text, theme)
        colorTextDisabled = resources.getColor(R.color.text_disabled, theme)
        // Return from the card list. A positive FLASHCARD_UID that differs from the shown card, or
        // any pick while the shown card's id is 1, loads that card ungraded with a fresh countdown
        // and restarts the timer. With no pick and the run not complete, the timer resumes and the
        // card is spoken again; opening the list had stopped it.
        listLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()
        ) { result ->
            val uid = result.data?.getIntExtra("FLASHCARD_UID", 0) ?: 0
            if (uid > 0) {
                if ((uid != currentQuestion!!.correctCount) || (currentQuestion!!.id == 1)) {
                    stopChrono()
                    answerState = ANSWER_NONE
                    if (timeLimit > 0)
                        countdown = timeLimit
                    loadCard(uid, false, true)
                    showCard()
                    startChrono()
                }
            } else if (answerState != ANSWER_COMPLETE) {
                startChrono()
                speakAnswer = true
                speakQuestion = true
                speakPending()
            }
        }
        resultsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()
        ) { }
        // State that must survive recreation comes from the bundle before anything else reads it.
        if (savedInstanceState != null) {
            answerState = savedInstanceState.getInt("currentAnswerState")
            showContinueDialog = savedInstanceState.getBoolean("showContinueQuizDialog")
            speakQuestion = savedInstanceState.getBoolean("speakQuestion")
            speakAnswer = savedInstanceState.getBoolean("speakAnswer")
            currentStackUid = savedInstanceState.getInt("currentStackUid")
        }
        // A missing STACK_UID (-1) means folder mode. The session is looked up by folder uid with
        // kind 1 or by stack uid with kind 2, and on recreation it is reused from the bundle.
        stackUid = intent.extras!!.getInt("STACK_UID", -1)
        folderUid = intent.extras!!.getInt("FOLDER_UID", -1)
        if (stackUid == -1) {
            mode = MODE_FOLDER
            if (savedInstanceState == null) {
                sessionId = MainApplication.instance.getOrCreateProgressSession(folderUid, 1)
                currentStackUid = 0
            } else {
                sessionId = savedInstanceState.getInt("currentSession")
            }
        } else {
            mode = MODE_STACK
            if (savedInstanceState == null) {
                sessionId = MainApplication.instance.getOrCreateProgressSession(stackUid, 2)
                currentStackUid = stackUid
            } else {
                sessionId = savedInstanceState.getInt("currentSession")
            }
        }
        timerWasRunning = false
        timerRunning = false
        prefs = PreferenceManager.getDefaultSharedPreferences(this)

        // Records once that a quiz has been started.
        if (!prefs.getBoolean("quiz_started", false)) {
            prefs.edit().putBoolean("quiz_started", true).apply()
        }
        vibrateEnabled = prefs.getBoolean("settings_feedback_vibrator", true)
        soundEnabled = prefs.getBoolean("settings_feedback_sound", false)
        showAudioDuration = prefs.getBoolean("settings_show_duration_of_audio_files", true)
        ttsEnabled = prefs.getBoolean("settings_tts", false)
        justShow = prefs.getBoolean("settings_just_show", false)
        shuffleCards = prefs.getBoolean("settings_flashcards_random_order", true)
        shuffleAnswers = prefs.getBoolean("settings_answers_random_order", true)
        fontSize = prefs.getInt("settings_fontsize", 16)
        // Browse mode forces a fixed order, so previous and next step through a stable sequence.
        if (justShow) {
            shuffleAnswers = false
            shuffleCards = false
        }

        // Flip, case and time settings are stored per deck or per folder under keys ending in its
        // uid.
        if (mode == MODE_STACK) {
            flipQuestionAnswer = prefs.getBoolean("settings_deck_flip_question_answer_$stackUid", false)
            caseInsensitive = prefs.getBoolean("settings_deck_case_insensitive_$stackUid", false)
            if (prefs.getBoolean("settings_deck_answer_time_limited_$stackUid", false)) {
                timeLimit = prefs.getInt("settings_deck_answer_time_$stackUid", 10)
            } else {
                timeLimit = 0
            }
        } else {
            flipQuestionAnswer = prefs.getBoolean("settings_folder_flip_question_answer_$folderUid", false)
            caseInsensitive = prefs.getBoolean("settings_folder_case_insensitive_$folderUid", false)
            if (prefs.getBoolean("settings_folder_answer_time_limited_$folderUid", false)) {
                timeLimit = prefs.getInt("settings_folder_answer_time_$folderUid", 10)
            } else {
                timeLimit = 0
            }
        }

        if (savedInstanceState == null) {
            countdown = timeLimit
            lastSecond = -1
        } else {
            countdown = savedInstanceState.getInt("countdown")
            lastSecond = savedInstanceState.getInt("lastSecond")
        }

        // The engine is created before any card is shown; speech requested before it is ready
        // waits in the flags until ttsInitListener runs.
        if (ttsEnabled) {
            tts = TextToSpeech(applicationContext, ttsInitListener)
        }

        setContentView(R.layout.activity_quiz)
        setupToolbar(null, null)
        imageQuestionLayout = findViewById(R.id.image_question)
        imageAnswerLayout = findViewById(R.id.image_answer)
        showAnswerButton = findViewById(R.id.button_show_answer)
        skipButton = findViewById(R.id.button_skip_fwd)
        gotWrongButton = findViewById(R.id.button_got_flashcard_wrong)
        gotRightButton = findViewById(R.id.button_got_flashcard_right)
        showResultsButton = findViewById(R.id.button_show_results)
        answerFlashcardButton = findViewById(R.id.button_answer_flashcard)
        nextFlashcardButton = findViewById(R.id.button_next_flashcard)
        // The previous and next buttons are looked up only in browse mode, and every use of them
        // sits behind a justShow check.
        if (justShow) {
            previousStepButton = findViewById(R.id.button_previous)
            nextStepButton = findViewById(R.id.button_next)
        }
        statsText = findViewById(R.id.text_view_stats)
        questionText = findViewById(R.id.text_view_question_edit)
        questionText.setTextSize(fontSize.toFloat())
        answerText = findViewById(R.id.text_view_answer_edit)
        answerText.setTextSize(fontSize.toFloat())
        noteText = findViewById(R.id.text_view_note)
        countdownText = findViewById(R.id.text_view_countdown)
        countdownText.visibility = if ((justShow) || (timeLimit == 0)) View.GONE else View.VISIBLE
        answerInput = findViewById(R.id.edit_text_answer)
        answerInput.onFocusChangeListener = focusListener
        noteOuterLayout = findViewById(R.id.linear_layout_note_outer)
        noteLayout = findViewById(R.id.linear_layout_note)
        answersLayout = findViewById(R.id.linear_layout_answers)
        answerLayout = findViewById(R.id.linear_layout_answer)
        scrollView = findViewById(R.id.scroll_view_question_answers)
        progressBar = findViewById(R.id.progressbar)
        progressBar.setProgress(0)
        progressBar.setText("0 %")
        if (justShow) {
            progressBar.visibility = View.GONE
        }

        numberFormat = NumberFormat.getNumberInstance()
        numberFormat.minimumFractionDigits = 2
        numberFormat.maximumFractionDigits = 2
        chronoView = findViewById(R.id.chronometer_quiz)
        chronoView.visibility = if (justShow) View.GONE else View.VISIBLE

        showAnswerButton.setOnClickListener(clickListener)

        skipButton.setOnClickListener(clickListener)

        gotWrongButton.setOnClickListener(clickListener)

        gotRightButton.setOnClickListener(clickListener)

        showResultsButton.setOnClickListener(clickListener)

        answerFlashcardButton.setOnClickListener(clickListener)

        nextFlashcardButton.setOnClickListener(clickListener)

        // Card to resume on: the session's last card for a graded run, previousUid for a restored
        // browse, or 0 for the next card in order.
        var currentFlashcardUid: Int = 0
        if (!justShow) {
            // The session row supplies the counts of a graded run; on a fresh start the code below
            // replaces totalCount and remainingCount with the real card counts.
            val session = MainApplication.instance.getProgressSession(sessionId)
            totalCount = session.totalFlashcards
            wrongCount = session.wrongAnswers
            correctCount = session.correctAnswers
            remainingCount = session.openFlashcards
            currentFlashcardUid = session.lastFlashcard
            elapsedTime = if (savedInstanceState == null) {
                session.elapsedTime
            } else {
                savedInstanceState.getLong("elapsedTime")
            }
        } else {
            previousStepButton.setOnClickListener(clickListener)
            nextStepButton.setOnClickListener(clickListener)
        }
        // The bulk reads and writes that rebuild the run happen between beginTransaction and
        // commitTransaction.
        MainApplication.instance.beginTransaction()
        if (savedInstanceState == null) {
            previousUid = 0
            stackPos = 0
            totalCount = if ((mode == MODE_STACK)) MainApplication.instance.countQuestionsInSet(stackUid) else {
                MainApplication.instance.countFlashcardsRecursive(folderUid)
            }
            remainingCount = totalCount
            studyStack = ArrayList()
            studyStackComplete = ArrayList()
            if (mode == MODE_STACK) {
                studyStack!!.add(stackUid)
                studyStackComplete!!.add(stackUid)
            } else {
                // Folder mode collects the sets below the folder whose id is greater than 0. For
                // each it adds the Deck's cardCount value, which the rest of the class uses as a
                // set uid.
                val results = MainApplication.instance.getSetsRecursive(folderUid) as ArrayList<Deck>
                for (set in results) {
                    if (set.id > 0) {
                        studyStack!!.add(set.cardCount)
                        studyStackComplete!!.add(set.cardCount)
                    }
                }
            }
            if (!justShow) {
                // updateAnsweredState returns how many cards are already right in this session. An
                // empty run or 0 right starts over: counts zeroed, old rows deleted and no resume
                // card. Otherwise 20 cards with 8 right leave 12 open, and wrongCount comes from
                // countProgressFlashcards(sessionId, 0), 0 being the value written for wrong
                // answers.
                correctCount = MainApplication.instance.updateAnsweredState(studyStack!!, sessionId)
                if ((totalCount == 0) || (correctCount == 0)) {
                    wrongCount = 0
                    correctCount = 0
                    elapsedTime = 0
                    MainApplication.instance.lastPos = -1
                    MainApplication.instance.deleteProgressFlashcards(sessionId)
                    currentFlashcardUid = 0
                } else {
                    remainingCount = totalCount - correctCount
                    wrongCount = MainApplication.instance.countProgressFlashcards(sessionId, 0)
                }
                // Finished sets are removed from a copy, because removing from studyStack while
                // indexing it would shift the later indices.
                val filteredStack: ArrayList<Int> = ArrayList(studyStack!!)
                for (i in 0 until studyStack!!.size) {
                    val setUid = studyStack!![i]
                    if (MainApplication.instance.countOpenQuestions(setUid) == 0) {
                        filteredStack.remove(studyStack!![i])
                    }
                }
                studyStack = filteredStack
                // A saved resume card that no longer exists, or has id 1, is dropped so loading
                // starts from the next card in order.
                if (currentFlashcardUid != 0) {
                    val f = MainApplication.instance.getFlashcardByUid(currentFlashcardUid)
                    if ((f == null) || (f.id == 1)) {
                        currentFlashcardUid = 0
                    }
                }
                MainApplication.instance.updateProgressSession(sessionId, totalCount, remainingCount,
                        correctCount, wrongCount, currentFlashcardUid, elapsedTime)
            } else {
                // Browse mode writes nothing to the session; it only resets lastPos and marks
                // every set's cards unanswered.
                MainApplication.instance.lastPos = -1
                for (i in 0 until studyStackComplete!!.size) {
                    val setUid = studyStackComplete!![i]
                    MainApplication.instance.markUnanswered(setUid)
                }
            }

        } else {
            studyStack = savedInstanceState.getIntegerArrayList("studyStackList")
            studyStackComplete = savedInstanceState.getIntegerArrayList("studyStackListComplete")
            stackPos = savedInstanceState.getInt("lastStackPos")
            previousUid = savedInstanceState.getInt("previousFlashcardUid")
            if (justShow) {
                totalCount = if ((mode == MODE_STACK)) MainApplication.instance.countQuestionsInSet(stackUid) else {
                    MainApplication.instance.countFlashcardsRecursive(folderUid)
                }
                remainingCount = totalCount
                // No session keeps the browsed card: the last one loaded is shown again.
                currentFlashcardUid = previousUid
            }
        }
        MainApplication.instance.commitTransaction()
        // The toolbar shows the set or folder name, with a card count whose label is singular for
        // 0 or 1.
        val toolbarTitle =
                if ((mode == MODE_STACK)) MainApplication.instance.getSetName(stackUid) else {
                    MainApplication.instance.getFolderName(folderUid)
                }
        val toolbarSubtitle =
                if (totalCount > 1) "$totalCount ${getString(R.string.results_flashcards)}."
                else "$totalCount ${getString(R.string.results_flashcard)}."
        setupToolbar(toolbarTitle, toolbarSubtitle)

        // No open cards left without a restored finished state means the previous run had ended,
        // so it starts over. A restored COMPLETE state keeps its final screen.
        if ((remainingCount == 0) && (answerState != ANSWER_COMPLETE)) {
            restart()
        } else {
            // elapsedTime in milliseconds is split into hours, minutes and seconds for the
            // chronometer text that startChrono later parses; 3725000 gives 01:02:05. The base is
            // reset to now before the text is set directly.
            chronoView.base = SystemClock.elapsedRealtime() - elapsedTime
            var elapsedSeconds = elapsedTime.toInt()
            val hour: Int = (elapsedSeconds / 3600000).toInt()
            elapsedSeconds -= hour * 3600000

            val minute: Int = (elapsedSeconds / 60000).toInt()
            elapsedSeconds -= minute * 60000

            val seconds: Int = (elapsedSeconds / 1000).toInt()
            elapsedText = (if (hour < 10) "0$hour" else hour.toString()) + ":" +
                    (if (minute < 10) "0$minute" else minute.toString()) + ":" +
                    (if (seconds < 10) "0$seconds" else seconds.toString())
            chronoView.base = SystemClock.elapsedRealtime()
            chronoView.text = elapsedText

            if (timeLimit > 0)
                // The countdown is shown two digits wide after a separator, e.g. " | 07".
                countdownText.text = " | ${if (countdown < 10) "0$countdown" else countdown.toString()}"

            // A restore passes browseLoad true, so the card on screen before recreation loads even
            // if its id is 1. A failed load restarts the run.
            if (loadCard(currentFlashcardUid, true, savedInstanceState != null))
                showCard()
            else {
                restart()
            }

            updateStats()

            // A fresh start with earlier correct answers asks whether to continue or start over;
            // speech and timer wait for the answer.
            if ((correctCount > 0) && (savedInstanceState == null))
                showContinueDialog = true

            if (showContinueDialog) {
                val dialog = NoticeDialogFragment.newConfirmDialog(R.string.quiz_continue_last_quiz, R.string.quiz_continue_last_quiz_body,
                        R.string.quiz_continue_last_quiz_continue, R.string.quiz_continue_last_quiz_new)
                dialog.show(supportFragmentManager, "DialogContinueOrRestart")
            } else {
                if (!justShow) {
                    if (!DialogFactory.isChoiceType(currentQuestion!!.score)) {
                        speakQuestion = true
                    } else {
                        speakAnswer = true
                        speakQuestion = true
                    }
                } else {
                    speakAnswer = true
                    speakQuestion = true
                }
                // A restored card that is already graded keeps the timer stopped and has its
                // answer spoken again.
                if (answerState == ANSWER_NONE) {
                    startChrono()
                } else {
                    stopChrono()
                    speakAnswer = true
                }
                speakPending()
            }
        }
        // The tick handler is attached only after the counters, countdown and card are in place.
        chronoView.onChronometerTickListener = ChronometerTickHandler(this)

        // Visibilities recorded from isShown are applied after showCard, which would otherwise
        // draw the card as unanswered. The note's colour is rebuilt from answerState.
        if (savedInstanceState != null) {
            answerLayout.visibility = if (savedInstanceState.getBoolean("showLinearLayoutAnswer")) View.VISIBLE else View.GONE
            answerInput.visibility = if (savedInstanceState.getBoolean("showAnswerInputField")) View.VISIBLE else View.GONE

            when (answerState) {
                ANSWER_CORRECT, ANSWER_COMPLETE -> showNote(true)
                ANSWER_WRONG -> showNote(false)
            }

            noteOuterLayout.visibility = if (savedInstanceState.getBoolean("showLinearLayoutNote")) View.VISIBLE else View.GONE
        }
    }

    /**
     * The stats entry is hidden in browse mode, where there are no results.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_quiz, menu)
        listMenuItem = menu.findItem(R.id.menu_list)
        if (justShow)
            menu.findItem(R.id.menu_stats).isVisible = false
        return true
    }

    /**
     * Shuts the engine down and releases the sound pool and every AudioPlayer the current card
     * still holds.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (tts != null) {
            tts!!.shutdown()
            tts = null
        }

        if (soundEnabled) {
            soundPool!!.release()
            soundPool = null
        }
        if (answerAudioPlayers != null) {
            if (answerAudioPlayers!!.size > 0) {
                for (audioPlayer in answerAudioPlayers!!) {
                    audioPlayer.release()
                }
                answerAudioPlayers = null
            }
        }
        if (questionAudioPlayers != null) {
            if (questionAudioPlayers!!.size > 0) {
                for (audioPlayer in questionAudioPlayers!!) {
                    audioPlayer.release()
                }
                questionAudioPlayers = null
            }
        }
        if (choiceAudioPlayers != null) {
            if (choiceAudioPlayers!!.size > 0) {
                for (audioPlayer in choiceAudioPlayers!!) {
                    audioPlayer.release()
                }
                choiceAudioPlayers = null
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finishQuiz()
                true
            }
            // Ignored once the run is complete. Otherwise the timer stops and the list opens on
            // the current card's uid and position lastScore, in browse mode when justShow is set;
            // listLauncher handles the pick.
            R.id.menu_list -> {
                if (answerState == ANSWER_COMPLETE) {
                    true
                } else {
                    if (!justShow) {
                        stopChrono()
                    }
                    setAnswerInputFocus(false)
                    val intent = Intent(applicationContext, FlashcardListActivity::class.java)
                    intent.putExtra(if ((mode == MODE_STACK)) "STACK_UID" else "FOLDER_UID", if ((mode == MODE_STACK)) stackUid else folderUid)
                    intent.putExtra("FLASHCARD_UID", currentQuestion!!.correctCount)
                    intent.putExtra("FLASHCARD_POS", currentQuestion!!.lastScore)
                    intent.putExtra("BROWSE_MODE", justShow)
                    listLauncher.launch(
                            intent, ActivityOptionsCompat.makeCustomAnimation(this, R.anim.animation_enter, R.anim.animation_leave))
                    true
                }
            }
            R.id.menu_stats -> {
                stopChrono()
                openResults()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * timerRunning is copied before stopChrono clears it, so onResume knows whether to restart the
     * timer.
     */
    override fun onPause() {
        super.onPause()

        timerWasRunning = timerRunning

        if (soundEnabled) {
            soundPool!!.autoPause()
        }
        stopChrono()
    }

    /**
     * The card list entry is hidden once the run is complete, matching the guard in
     * onOptionsItemSelected.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        listMenuItem = menu.findItem(R.id.menu_list)
        if (listMenuItem != null)
            listMenuItem!!.isVisible = answerState != ANSWER_COMPLETE

        return true
    }

    /**
     * Pending speech is replayed and the timer restarted if it ran before the pause. On first
     * resume the sound pool is built, and later resumes continue its paused streams.
     */
    override fun onResume() {
        super.onResume()

        if (speakQuestion || speakAnswer)
            speakPending()

        if (timerWasRunning)
            startChrono()

        if (soundEnabled) {
            if (soundPool == null) {
                val attributeBuilder = AudioAttributes.Builder()
                attributeBuilder.setUsage(AudioAttributes.USAGE_GAME)
                attributeBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)

                val soundPoolBuilder = SoundPool.Builder()
                soundPoolBuilder.setAudioAttributes(attributeBuilder.build())
                this@QuizActivity.soundPool = soundPoolBuilder.build()
                soundIds = SparseIntArray()
                val audioManager: AudioManager = this.getSystemService(AUDIO_SERVICE) as AudioManager
                val actualVolume: Float = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
                val maxVolume: Float = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()
                soundVolume = actualVolume / maxVolume
                soundIds!!.put(SOUND_CORRECT, soundPool!!.load(this@QuizActivity, R.raw.correct, 1))
                soundIds!!.put(SOUND_WRONG, soundPool!!.load(this@QuizActivity, R.raw.wrong, 1))
            } else {
                soundPool!!.autoResume()
            }
        }
    }

    /**
     * isShown is true only if the view and all its ancestors are visible, so the flags record what
     * was actually on screen.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        savedInstanceState.putBoolean("showLinearLayoutAnswer", answerLayout.isShown)
        savedInstanceState.putBoolean("showLinearLayoutNote", noteOuterLayout.isShown)
        savedInstanceState.putBoolean("showAnswerInputField", answerInput.isShown)

        savedInstanceState.putBoolean("showContinueQuizDialog", showContinueDialog)
        savedInstanceState.putBoolean("speakQuestion", speakQuestion)
        savedInstanceState.putBoolean("speakAnswer", speakAnswer)
        savedInstanceState.putInt("currentAnswerState", answerState)
        savedInstanceState.putLong("elapsedTime", elapsedTime)
        savedInstanceState.putInt("countdown", countdown)
        savedInstanceState.putInt("lastSecond", lastSecond)
        savedInstanceState.putInt("currentSession", sessionId)
        savedInstanceState.putInt("lastStackPos", stackPos)
        savedInstanceState.putInt("previousFlashcardUid", previousUid)
        savedInstanceState.putIntegerArrayList("studyStackList", studyStack)
        savedInstanceState.putIntegerArrayList("studyStackListComplete", studyStackComplete)
        savedInstanceState.putInt("currentStackUid", currentStackUid)
        super.onSaveInstanceState(savedInstanceState)
    }

    /**
     * Speech cut off by stopping is flagged again so onResume replays it: the question only in a
     * graded run, both parts in browse mode.
     */
    override fun onStop() {
        super.onStop()

        if (tts != null) {
            if (ttsReady) {
                if (tts!!.isSpeaking) {
                    if (justShow) {
                        speakQuestion = true
                        speakAnswer = true
                    } else {
                        speakQuestion = true
                    }
                }
                tts!!.stop()
            }
        }

        pauseAllAudio()
    }

    /**
     * Continue: the dialog flag is cleared, the timer starts and the card is spoken with the same
     * rules as showCard.
     */
    override fun onDialogPositiveClick(dialog: NoticeDialogFragment) {
        val title = dialog.tag ?: return

        if (title == "DialogContinueOrRestart") {
            showContinueDialog = false
            startChrono()
            if (!justShow) {
                if (!DialogFactory.isChoiceType(currentQuestion!!.score)) {
                    speakQuestion = true
                } else {
                    speakAnswer = true
                    speakQuestion = true
                }
            } else {
                speakAnswer = true
                speakQuestion = true
            }
            speakPending()
        }
    }

    /**
     * Start over: the dialog flag is cleared and restart wipes the session's progress.
     */
    override fun onDialogNegativeClick(dialog: NoticeDialogFragment) {
        val title = dialog.tag ?: return

        if (title == "DialogContinueOrRestart") {
            showContinueDialog = false
            restart()
        }
    }

    override fun onDialogNeutralClick(dialog: NoticeDialogFragment) {
    }

    override fun onDialogDismissed(dialog: NoticeDialogFragment?) {
    }

    override fun onDialogCancelled(dialog: NoticeDialogFragment) {
    }

    /**
     * Answer states, modes and sound keys are private; the vibration patterns are public for use
     * outside the class.
     */
    companion object {
        private const val ANSWER_NONE = 100
        private const val ANSWER_CORRECT = 101
        private const val ANSWER_WRONG = 102
        private const val ANSWER_COMPLETE = 103

        private const val MODE_STACK = 1
        private const val MODE_FOLDER = 2

        private const val SOUND_CORRECT = 0
        private const val SOUND_WRONG = 1

        /**
         * Waveform timings in ms, starting with an off period: wrong is one 200 ms pulse, correct
         * two 150 ms pulses 60 ms apart.
         */
        @JvmField
        val VIBRATE_WRONG = longArrayOf(0L, 200L)

        @JvmField
        val VIBRATE_CORRECT = longArrayOf(0L, 150L, 60L, 150L)
    }
}
