/*
 * Runs the transfer upload as a WorkManager job that stays in the foreground with a progress
 * notification. startWork first posts that notification, then launches a coroutine on the IO
 * dispatcher that calls transferUploadStart with the screen's input and a completer for the
 * returned future. exportData serializes the selected folders and stacks, with their flashcards,
 * answers and media references, into an XML file and zips it. It also zips the matching flashcard
 * images, all in the app's files directory, and reports progress through setProgressAsync and the
 * notification. onStopped records completion in the default preferences, cancels the coroutine and
 * removes the notifications.
 */
package com.lorvinor.lernkartenapp.transfer

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.util.Xml
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.app.NotificationCompat
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import app.zip.ZipUtils
import com.google.common.util.concurrent.ListenableFuture
import com.lorvinor.lernkartenapp.MainApplication
import com.lorvinor.lernkartenapp.R
import dialogs.DialogFactory
import app.flashcard.Deck
import app.flashcard.Folder
import app.flashcard.Answer
import app.flashcard.PlayableMedia
import app.flashcard.QuestionSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listener.BackupResultListener
import app.transfer.transferUploadStart
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.StringWriter
import java.util.regex.Pattern
import kotlinx.coroutines.Job
import com.google.firebase.crashlytics.FirebaseCrashlytics
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.xmlpull.v1.XmlSerializer
import androidx.preference.PreferenceManager
import stats.UploadStats

/**
 * Transfer worker upload async class.
 * Exports folders, stacks and images for the transfer upload.
 * */
class TransferWorkerUploadAsync(context: Context, parameters: WorkerParameters) :
    ListenableWorker(context, parameters) {

    /**
     * Used both to register the channel and to repost the progress notification under the
     * foreground id.
     */
    private val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * Assigned only in createForegroundInfo; updateProgress reads it, so that method must run
     * before any progress update or the lateinit access throws.
     */
    private lateinit var notificationBuilder: NotificationCompat.Builder
    /**
     * Holds the coroutine started in startWork so onStopped can cancel it; it stays null until
     * startWork's callback runs.
     */
    private var job: Job? = null
    /**
     * Last percentage that was published; a new value is published only once it is at least 5
     * points higher, which keeps notification and WorkManager progress updates to about twenty per
     * run.
     */
    @JvmField
    var lastProgress = 0

    // Matches every character that is not allowed in xml
    private val xmlInvalidCharPattern = "[^" +
            "\u0009\r\n" +
            "\u0020-\uD7FF" +
            "\uE000-\uFFFD" +
            "\uD800\uDC00-\uDBFF\uDFFF" +
            "]"

    /**
     * Order matters: the completion flag is stored before the coroutine is cancelled, so a reader
     * of the preferences sees the flag even if cancellation interrupts the upload mid-way.
     */
    override fun onStopped() {
        // Mark the upload worker as finished
        val preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // apply() writes asynchronously; the key is the upload counterpart of the download
        // worker's completion flag.
        preferences.edit().putBoolean("workerTransferUploadComplete", true).apply()
        // If the worker is stopped before startWork's callback has launched the coroutine, job is
        // still null and the safe call skips the cancel.
        job?.cancel()
        // cancelAll removes every notification this app has posted, not only the upload progress
        // notification with id 5000.
        notificationManager.cancelAll()
    }

    /**
     * Starts the upload work.
     * @return A [ListenableFuture] that represents the returned result
     */
    override fun startWork(): ListenableFuture<Result> {
        // The future stays pending until the wrapped completer is set, so returning from startWork
        // does not end the work; the returned string only labels the future for debugging.
        return CallbackToFutureAdapter.getFuture {
            // Creating the foreground info here, before the coroutine is launched, initializes
            // notificationBuilder, so progress updates from the coroutine never reach an
            // uninitialized builder.
            setForegroundAsync(createForegroundInfo())
            // The adapter's completer is wrapped and handed to the upload, which decides when and
            // with which Result the work finishes.
            val completer = BackupResultListener(it)
            // The screen's input: the root folder of the selection, its folders and stacks, and
            // the last code (replaced on the server by this upload).
            job = CoroutineScope(Dispatchers.IO).launch {
                // Missing input falls back to 0 for root_folder and to null for the two arrays and
                // for last_code, since getIntArray and getString return null for absent keys.
                transferUploadStart(
                    inputData.getInt("root_folder", 0),
                    inputData.getIntArray("folders"),
                    inputData.getIntArray("stacks"),
                    completer,
                    inputData.getString("last_code")
                )
            }
            "transfer upload"
        }
    }

    /**
     * Exposes the application context under a plain name for code that holds the worker.
     */
    val context: Context get() = applicationContext

    /**
     * Build a foreground information object for the ui.
     * @return Foreground information holding the progress notification
     */
    fun createForegroundInfo(): ForegroundInfo {
        // Cancel button intent
        val intent =
            WorkManager.getInstance(applicationContext)
                .createCancelPendingIntent(id)

        // The same string resource serves as the builder's channel id below, so the notification
        // is always posted to the channel registered here.
        val channelId = applicationContext.getString(R.string.transfer_upload_notification_channel_id)

        // With default importance and setOnlyAlertOnce on the builder, only the first post can
        // make a sound; later progress updates replace it silently.
        val importance = NotificationManager.IMPORTANCE_DEFAULT

        // The channel is built and registered on every call; registering an id that already exists
        // does not create a second channel.
        val channel = NotificationChannel(
            channelId,
            applicationContext.getString(R.string.transfer_upload_notification_channel_name),
            importance,
        )

        // The description is what the system shows for this channel in the app's notification
        // settings.
        channel.description = applicationContext.getString(R.string.transfer_upload_notification_channel_description)

        // Register the channel with the system. You can't change the importance
        // or other notification behaviors after this.
        notificationManager.createNotificationChannel(channel)

        // Kept in a field so updateProgress can reuse it and change only the bar and the "n %"
        // text; ongoing makes the notification non-dismissible, and the action cancels this work
        // through WorkManager.
        notificationBuilder =
            NotificationCompat.Builder(
                applicationContext, applicationContext.getString(R.string.transfer_upload_notification_channel_id),
            )
                .setContentTitle(applicationContext.getString(R.string.transfer_upload_notification_title))
                .setTicker(applicationContext.getString(R.string.transfer_upload_notification_title))
                .setContentText("0 %")
                .setSmallIcon(R.drawable.information_outline)
                .setOngoing(true)
                .setProgress(100, 0, false)
                .setOnlyAlertOnce(true)
                .addAction(
                    android.R.drawable.ic_delete,
                    applicationContext.getString(R.string.cancel),
                    intent,
                )

        // Returns a new ForegroundInfo object
        return ForegroundInfo(5000, notificationBuilder.build(), 0)
    }


    /**
     * Export data into xml format and zip it, together with the flashcard images.
     * If folderUids and setUids are both null or empty, export all stacks and all images, else export only stacks according to folderUids or setUids.
     * @param question Folder uid; exported sets and folders belonging to it get reset
     * @return Counts of the exported folders, stacks and flashcards together with the result code
     * */
    @Suppress("NestedBlockDepth")
    fun exportData(question: Int, folderUids: IntArray?, setUids: IntArray?): UploadStats {
        // All three work files live in internal storage under this directory, next to the
        // flashcard_images folder read below.
        val path = applicationContext.filesDir.absolutePath
        // Mutable copies of the requested uids; a null array stays null, which the branch below
        // treats the same as an empty one.
        val folderList = folderUids?.toList()?.toMutableList()
        val setList = setUids?.toList()?.toMutableList()

        // The XML is written here first, then zipped into transfer_data_xml.zip and deleted, so
        // after a successful run only the two zips remain.
        val dataXmlFile = File("$path${File.separator}transfer_data.xml")

        // Stackdata.zip
        val stackdataZip = File("$path${File.separator}transfer_data_xml.zip")
        // Pictures.zip
        val pictureZip = File("$path${File.separator}transfer_images.zip")

        // Leftovers from an earlier run are removed first, because the image zip is only created
        // when there are images to add; without this step a stale transfer_images.zip could
        // survive an export with no images.
        if (dataXmlFile.exists()) dataXmlFile.delete()
        if (stackdataZip.exists()) stackdataZip.delete()
        if (pictureZip.exists()) pictureZip.delete()

        // Returned only on success; every error path returns zeros instead.
        var totalExportedFolders = 0
        var totalExportedStacks = 0
        var totalExportedFlashcards = 0

        // Only IllegalArgumentException, IllegalStateException and IOException are caught below;
        // other exceptions propagate out of exportData.
        try {
            // Denominator of the progress percentage: one step for each folder, each set and each
            // counted flashcard, matching the progressCnt increments in the serialization loops.
            var totalFlashcardCount = 0

            val folders: MutableList<Folder>
            val sets: MutableList<Deck>

            // Both selections null or empty means a full export; as soon as either array has an
            // entry, only the selection is exported.
            if (folderList.isNullOrEmpty() && setList.isNullOrEmpty()) {
                // Export all.
                val folderImageDirectory = File("${path}${File.separator}flashcard_images")
                // If the image folder is missing or empty no image zip is written, and none exists
                // after the deletions above.
                if (folderImageDirectory.isDirectory) {
                    val children = folderImageDirectory.listFiles()
                    if (children != null && children.isNotEmpty()) {
                        // The filter lambda returns every child unchanged, so the whole image
                        // folder is zipped.
                        ZipUtils.zipChildren(folderImageDirectory, pictureZip) { children -> children }
                    }
                }
                // The full set and folder lists are cast to mutable lists of their item types; a
                // different runtime element type would surface only when an item is used.
                sets = MainApplication.instance.getAllSets() as MutableList<Deck>
                folders = MainApplication.instance.getAllFolders() as MutableList<Folder>

                // Example: 3 sets, 2 folders and 40 questions give 45 steps.
                totalFlashcardCount = sets.size + folders.size + MainApplication.instance.countQuestions()
            } else {
                // The selections are passed as new ArrayList copies, or as null when absent; a
                // null list here is passed on as null.
                sets = MainApplication.instance.getSetsByUids(setList?.let { ArrayList(it) }) as MutableList<Deck>
                folders = MainApplication.instance.getFoldersByUids(folderList?.let { ArrayList(it) }) as MutableList<Folder>
                // sum total of sets and cards for progress bar
                sets.forEach { set ->
                    totalFlashcardCount += set.cardCount
                    // Sets whose progress equals question get resetProgress() before
                    // serialization, so whatever it changes is already in place when the set is
                    // written below.
                    if (set.progress == question) {
                        set.resetProgress()
                    }
                }
                // Folder card counts add to the denominator; example: one set of 18 cards plus one
                // folder with flashcardCount 0 gives 18 here and 20 after the size terms below, so
                // each step is 5 %.
                folders.forEach { folder ->
                    totalFlashcardCount += folder.flashcardCount
                    // Folders whose parentUid equals question are reset in the same way as the
                    // matching sets above.
                    if (folder.parentUid == question) {
                        folder.resetProgress()
                    }
                }
                // One extra step for each set and folder, because each set and folder advances
                // progressCnt once, on top of each flashcard.
                totalFlashcardCount += sets.size + folders.size
                // Export only images from which the flashcard is in the same set or folder.
                val folderImageDirectory = File("${path}${File.separator}flashcard_images")
                if (folderImageDirectory.isDirectory) {
                    val children = folderImageDirectory.listFiles()
                    if (children != null && children.isNotEmpty()) {
                        var totalExportedImages = 0
                        val applicableImages = mutableListOf<String>()
                        for (child in children) {
                            val fileName = child.name
                            // The temporary image folder inside flashcard_images is never
                            // exported.
                            if (fileName != "images_temp") {
                                // The uid is the text between the first and the last underscore;
                                // example: "img_42_1.png" gives indices 3 and 6 and the substring
                                // "42".
                                val firstIdx = fileName.indexOf("_", 0)
                                val secondIdx = fileName.lastIndexOf("_")
                                if (firstIdx != -1 && secondIdx != -1 && firstIdx < secondIdx) {
                                    // A non-numeric middle part makes toInt throw
                                    // NumberFormatException, a subclass of
                                    // IllegalArgumentException, so the whole export returns code
                                    // 5023.
                                    val questionUid = fileName.substring((firstIdx + 1), secondIdx).toInt()

                                    // Images are filtered only by set uids; when only folders were
                                    // selected, setList is empty and every parsable image
                                    // qualifies.
                                    if (setList.isNullOrEmpty() || setList.contains(questionUid)) {
                                        totalExportedImages++
                                        applicableImages.add(fileName)
                                    }
                                }
                            }
                        }
                        // The image zip is only written when at least one file matched, and it
                        // then contains just the names collected in applicableImages.
                        if (totalExportedImages > 0) {
                            // Only run zip image, if any image got actually exported
                            ZipUtils.zipChildren(folderImageDirectory, pictureZip) { children ->
                                children?.filter { child -> applicableImages.contains(child.name) }?.toTypedArray()
                            }
                        }
                    }
                }
            }

            // The whole document is built in memory in a StringWriter and only written to disk
            // after the root tag is closed.
            val xmlSerializer: XmlSerializer = Xml.newSerializer()
            val bufferedXmlWriter = StringWriter()
            xmlSerializer.setOutput(bufferedXmlWriter)
            // The declaration states UTF-8, which matches the bytes written by toByteArray below,
            // since Kotlin's default charset for that call is UTF-8.
            xmlSerializer.startDocument("UTF-8", true)
            xmlSerializer.startTag(null, "flashcardapp")

            var progressCnt = 0
            // Folders are written before all stacks, each as a flat folder element whose
            // uid_parent carries the hierarchy.
            if (folders.isNotEmpty()) {
                folders.forEach { folder ->
                    // Start new Tag
                    totalExportedFolders++
                    xmlSerializer.startTag(null, "folder")
                    xmlSerializer.startTag(null, "uid")
                    xmlSerializer.text(folder.uid.toString())
                    xmlSerializer.endTag(null, "uid")

                    xmlSerializer.startTag(null, "uid_parent")
                    xmlSerializer.text(folder.parentUid.toString())
                    xmlSerializer.endTag(null, "uid_parent")

                    xmlSerializer.startTag(null, "stack_count")
                    xmlSerializer.text(folder.stackCount.toString())
                    xmlSerializer.endTag(null, "stack_count")

                    xmlSerializer.startTag(null, "flashcard_count")
                    xmlSerializer.text(folder.flashcardCount.toString())
                    xmlSerializer.endTag(null, "flashcard_count")

                    xmlSerializer.startTag(null, "name")
                    val originalText = folder.name
                    // The pattern keeps tab, CR, LF and the code point ranges allowed by XML 1.0,
                    // and drops everything else, so control characters in names cannot make the
                    // serializer fail.
                    val sanitizedText = Pattern.compile(xmlInvalidCharPattern)
                        .matcher(originalText)
                        .replaceAll("")
                    // replace all invalid characters with empty string
                    xmlSerializer.text(sanitizedText)
                    xmlSerializer.endTag(null, "name")
                    xmlSerializer.endTag(null, "folder")
                    // Progress cannot divide by zero here: any folder in this loop already
                    // contributed at least 1 to totalFlashcardCount.
                    progressCnt++
                    val progressPercent = (progressCnt * 100) / totalFlashcardCount
                    // Update progress in steps of five
                    if (progressPercent >= (lastProgress + 5)) {
                        setProgressAsync(workDataOf("progress" to progressPercent))
                        updateProgress(progressPercent)
                        lastProgress = progressPercent
                    }
                }
            }

            // Each set becomes a stack_with_flashcards element holding a stack header and, if
            // present, its flashcards.
            if (sets.isNotEmpty()) {
                sets.forEach { set ->
                    totalExportedStacks++
                    // stack_with_flashcards
                    xmlSerializer.startTag(null, "stack_with_flashcards")
                    // stack
                    xmlSerializer.startTag(null, "stack")
                    // uid
                    xmlSerializer.startTag(null, "uid")
                    xmlSerializer.text(set.uid.toString())
                    xmlSerializer.endTag(null, "uid")
                    // uid_folder
                    xmlSerializer.startTag(null, "uid_folder")
                    // set.progress is the value written as uid_folder; it is the same field
                    // compared with question above.
                    xmlSerializer.text(set.progress.toString())
                    xmlSerializer.endTag(null, "uid_folder")
                    // name
                    xmlSerializer.startTag(null, "name")
                    val originalText = set.name
                    val sanitizedText = Pattern.compile(xmlInvalidCharPattern)
                        .matcher(originalText)
                        .replaceAll("")
                    // replace all invalid characters with empty string
                    xmlSerializer.text(sanitizedText)
                    xmlSerializer.endTag(null, "name")
                    xmlSerializer.endTag(null, "stack")
                    // end stack
                    val questions = MainApplication.instance
                        .getQuestions(set.uid, null, false)!! as ArrayList<QuestionSet>

                    // Sets without questions get no flashcards element at all, only the stack
                    // header.
                    if (questions.isNotEmpty()) {
                        xmlSerializer.startTag(null, "flashcards")
                        questions.forEach { question -> // Questions
                            totalExportedFlashcards++
                            xmlSerializer.startTag(null, "flashcard")
                            // uid
                            xmlSerializer.startTag(null, "uid")
                            // correctCount is written as the flashcard uid and is also the key for
                            // the question media, answer media and multiple-choice lookups below.
                            xmlSerializer.text(question.correctCount.toString())
                            xmlSerializer.endTag(null, "uid")
                            xmlSerializer.startTag(null, "question")
                            // Question
                            val originalText = question.question
                            val sanitizedText = Pattern.compile(xmlInvalidCharPattern)
                                .matcher(originalText)
                                .replaceAll("")
                            // replace all invalid characters with empty string
                            xmlSerializer.text(sanitizedText)

                            xmlSerializer.endTag(null, "question")
                            xmlSerializer.startTag(null, "question_raw")
                            // Question_raw

                            val originalText2 = question.prompt
                            val sanitizedText2 = Pattern.compile(xmlInvalidCharPattern)
                                .matcher(originalText2)
                                .replaceAll("")
                            // replace all invalid characters with empty string
                            xmlSerializer.text(sanitizedText2)

                            xmlSerializer.endTag(null, "question_raw")
                            // Position

                            xmlSerializer.startTag(null, "position")
                            // lastScore is written as the card position.
                            xmlSerializer.text(question.lastScore.toString())
                            xmlSerializer.endTag(null, "position")

                            // Answer type

                            xmlSerializer.startTag(null, "answer_type")
                            // score is written as answer_type and also decides below whether the
                            // card gets a text answer or multiple-choice answers.
                            val qType = question.score
                            xmlSerializer.text(qType.toString())
                            xmlSerializer.endTag(null, "answer_type")

                            // Question_media_list (optional)
                            val questionMedias = MainApplication.instance
                                .getQuestionMedia(set.uid, question.correctCount) as ArrayList<PlayableMedia>
                            // The media list element is optional and omitted when the card has no
                            // question media.
                            if (questionMedias.isNotEmpty()) {
                                xmlSerializer.startTag(null, "question_media_list")
                                for (questionMediaIntern in questionMedias) {
                                    xmlSerializer.startTag(null, "media")
                                    // Filename
                                    xmlSerializer.startTag(null, "filename")
                                    // Media file names are written without the invalid-character
                                    // filter applied to the text fields.
                                    xmlSerializer.text(questionMediaIntern.filename)
                                    xmlSerializer.endTag(null, "filename")
                                    // Position
                                    xmlSerializer.startTag(null, "pos")
                                    xmlSerializer.text(questionMediaIntern.position.toString())
                                    xmlSerializer.endTag(null, "pos")
                                    // Type
                                    xmlSerializer.startTag(null, "type")
                                    // volume is the value written as the media type, in all three
                                    // media lists.
                                    xmlSerializer.text(questionMediaIntern.volume.toString())
                                    xmlSerializer.endTag(null, "type")

                                    xmlSerializer.endTag(null, "media")
                                }
                                xmlSerializer.endTag(null, "question_media_list")
                            }
                            // Answer
                            if (!DialogFactory.isMultipleChoice(qType)) {
                                // For non-multiple-choice cards the answer text comes from
                                // hint.toString(), filtered like the other texts.
                                xmlSerializer.startTag(null, "answer")
                                // Answer text without invalid characters
                                val originalText = question.hint.toString()
                                val sanitizedText = Pattern.compile(xmlInvalidCharPattern)
                                    .matcher(originalText)
                                    .replaceAll("")
                                // replace all invalid characters with empty string
                                xmlSerializer.text(sanitizedText)
                                xmlSerializer.endTag(null, "answer")

                                // Answer_media_list (optional)
                                val answerMedias = MainApplication.instance
                                    .getAnswerMedia(set.uid, question.correctCount) as ArrayList<PlayableMedia>
                                // Answer media use the same media element layout as the question
                                // media list.
                                if (answerMedias.isNotEmpty()) {
                                    xmlSerializer.startTag(null, "answer_media_list")
                                    for (questionMediaIntern in answerMedias) {
                                        xmlSerializer.startTag(null, "media")
                                        // Filename
                                        xmlSerializer.startTag(null, "filename")
                                        xmlSerializer.text(questionMediaIntern.filename)
                                        xmlSerializer.endTag(null, "filename")
                                        // Position
                                        xmlSerializer.startTag(null, "pos")
                                        xmlSerializer.text(questionMediaIntern.position.toString())
                                        xmlSerializer.endTag(null, "pos")
                                        // Type
                                        xmlSerializer.startTag(null, "type")
                                        xmlSerializer.text(questionMediaIntern.volume.toString())
                                        xmlSerializer.endTag(null, "type")

                                        xmlSerializer.endTag(null, "media")
                                    }
                                    xmlSerializer.endTag(null, "answer_media_list")
                                }
                            } else { // Multiple Choice
                                // Multiple-choice cards still get an empty answer element, so
                                // every flashcard element contains an answer element.
                                xmlSerializer.startTag(null, "answer")
                                xmlSerializer.text("")
                                xmlSerializer.endTag(null, "answer")

                                // Mcanswers (optional)
                                val mcAnswers = MainApplication.instance
                                    .getMcAnswers(question.correctCount) as ArrayList<Answer>?
                                if (!mcAnswers.isNullOrEmpty()) {
                                    // The mcanswers element is omitted when the lookup returns
                                    // null or an empty list.
                                    xmlSerializer.startTag(null, "mcanswers")
                                    for (answer in mcAnswers) {
                                        xmlSerializer.startTag(null, "mcanswer")

                                        xmlSerializer.startTag(null, "uid")
                                        // position is written as the answer uid, order as
                                        // uid_flashcard, and score as position below.
                                        xmlSerializer.text(answer.position.toString())
                                        xmlSerializer.endTag(null, "uid")

                                        xmlSerializer.startTag(null, "uid_flashcard")
                                        xmlSerializer.text(answer.order.toString())
                                        xmlSerializer.endTag(null, "uid_flashcard")

                                        xmlSerializer.startTag(null, "answer")
                                        // Answer text without invalid characters
                                        val originalText = answer.text
                                        val sanitizedText = Pattern.compile(xmlInvalidCharPattern)
                                            .matcher(originalText)
                                            .replaceAll("")
                                        // replace all invalid characters with empty string
                                        xmlSerializer.text(sanitizedText)
                                        xmlSerializer.endTag(null, "answer")

                                        xmlSerializer.startTag(null, "position")
                                        xmlSerializer.text(answer.score.toString())
                                        xmlSerializer.endTag(null, "position")

                                        xmlSerializer.startTag(null, "is_correct")
                                        // The boolean is encoded as "1" or "0".
                                        xmlSerializer.text(if (answer.isCorrect) "1" else "0")
                                        xmlSerializer.endTag(null, "is_correct")

                                        // <mc_answer_media_list>							(optional)
                                        val mcAnswersMedias = MainApplication.instance
                                            .getMcAnswerMedia(answer.order, answer.position) as ArrayList<PlayableMedia>

                                        // Media for a multiple-choice answer are looked up by
                                        // order and position, the values written as uid_flashcard
                                        // and uid.
                                        if (mcAnswersMedias.isNotEmpty()) {
                                            xmlSerializer.startTag(null, "mc_answer_media_list")
                                            for (item in mcAnswersMedias) {
                                                xmlSerializer.startTag(null, "media")
                                                // Filename
                                                xmlSerializer.startTag(null, "filename")
                                                xmlSerializer.text(item.filename)
                                                xmlSerializer.endTag(null, "filename")
                                                // Position
                                                xmlSerializer.startTag(null, "pos")
                                                xmlSerializer.text(item.position.toString())
                                                xmlSerializer.endTag(null, "pos")
                                                // Type
                                                xmlSerializer.startTag(null, "type")
                                                xmlSerializer.text(item.volume.toString())
                                                xmlSerializer.endTag(null, "type")

                                                xmlSerializer.endTag(null, "media")
                                            }
                                            xmlSerializer.endTag(null, "mc_answer_media_list")
                                        }

                                        // </mc_answer_media_list>

                                        xmlSerializer.endTag(null, "mcanswer")
                                    }
                                    xmlSerializer.endTag(null, "mcanswers")
                                }
                            }

                            // Each flashcard counts one progress step; in the 20-step example
                            // above, every card moves the bar by 5 % and is published.
                            xmlSerializer.endTag(null, "flashcard")
                            // Update Progress:
                            progressCnt++
                            val progressPercent = (progressCnt * 100) / totalFlashcardCount
                            // Update progress in steps of five
                            if (progressPercent >= (lastProgress + 5)) {
                                setProgressAsync(workDataOf("progress" to progressPercent))
                                updateProgress(progressPercent)
                                lastProgress = progressPercent
                            }
                        }
                        xmlSerializer.endTag(null, "flashcards")
                    }

                    // The set itself is counted after its flashcards, so the last set's step
                    // brings progressCnt up to the full total.
                    xmlSerializer.endTag(null, "stack_with_flashcards")

                    // </stack_with_flashcards>
                    // update progress
                    progressCnt++
                    val progressPercent = (progressCnt * 100) / totalFlashcardCount
                    if (progressPercent >= (lastProgress + 5)) { // Update progress in steps of five
                        setProgressAsync(workDataOf("progress" to progressPercent))
                        updateProgress(progressPercent)
                        lastProgress = progressPercent
                    }
                }
            }
            // Closing the root tag and ending the document is required before the buffer holds
            // well-formed XML.
            xmlSerializer.endTag(null, "flashcardapp")
            xmlSerializer.endDocument()
            xmlSerializer.flush()
            val dataXml: String = bufferedXmlWriter.toString() // xml data to be saved
            val dataXmlFileOutputStream = FileOutputStream(dataXmlFile)
            // use closes the file stream even if the write throws; an IOException here returns
            // code 5025.
            dataXmlFileOutputStream.use { it.write(dataXml.toByteArray()) }
            bufferedXmlWriter.flush()
        } catch (ex: IllegalArgumentException) {
            // Argument errors, including a non-numeric image uid, return empty counts with code
            // 5023.
            FirebaseCrashlytics.getInstance().recordException(ex)
            return UploadStats(0, 0, 0, 5023, 3)
        } catch (ex: IllegalStateException) {
            // Serializer state errors, such as unbalanced tags, return empty counts with code
            // 5024.
            FirebaseCrashlytics.getInstance().recordException(ex)
            return UploadStats(0, 0, 0, 5024, 3)
        } catch (ex: IOException) {
            // File errors while zipping images or writing the XML return empty counts with code
            // 5025.
            FirebaseCrashlytics.getInstance().recordException(ex)
            return UploadStats(0, 0, 0, 5025, 3)
        }
        // The XML is zipped outside the try block, so any exception thrown by zipFile is not
        // mapped to one of the codes above.
        if (dataXmlFile.exists()) {
            // Zip the xml file and remove the unzipped one
            ZipUtils.zipFile(dataXmlFile, stackdataZip)
            dataXmlFile.delete()
        }
        // The success path returns the real counts with code 5000, distinct from the error codes
        // above.
        return UploadStats(totalExportedFolders, totalExportedStacks, totalExportedFlashcards, 5000, 3)
    }

    /**
     * Convert a text to a multipart/form-data request body
     * @param text Input text as string
     * @return request body of the text input
     * */
    fun textToRequestBody(text: String): RequestBody {
        // The media type string parses, so toMediaTypeOrNull yields a non-null type here.
        return text.toRequestBody("multipart/form-data".toMediaTypeOrNull())
    }

    fun updateProgress(progress: Int) {
        // After a stop, onStopped has already cancelled all notifications; returning here keeps a
        // late update from the coroutine from posting the notification again.
        if (isStopped) {
            return
        }
        // Only the bar and the text change; the other builder settings from createForegroundInfo
        // stay as they are.
        notificationBuilder.setProgress(100, progress, false)
        notificationBuilder.setContentText("$progress %")
        val notification = notificationBuilder.build()
        // The id must equal the one given to ForegroundInfo so the update replaces the foreground
        // notification instead of adding a second one.
        val id: Int = 5000
        notificationManager.notify(id, notification)
    }
}
