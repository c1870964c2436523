/*
 * Restores a flashcard backup from a content URI, reports the outcome as a numeric code and
 * records each failure to Crashlytics. The steps run in order: read the file size, extract the
 * stream into a temp folder, then SAX-parse meta.xml for totals and flashcards.xml for the folders
 * and stacks. It then replaces the media folder, unzips media.zip and rebuilds the database in one
 * transaction from the parsed objects. Progress goes to the worker through the local
 * updateProgress helper. The public suspend entry point then passes the code to handleResult on
 * the main dispatcher.
 */
package app.backup2

import com.lorvinor.lernkartenapp.MainApplication

import android.net.Uri
import android.provider.OpenableColumns
import androidx.work.workDataOf
import callback.MediaUnzipCallback
import com.lorvinor.lernkartenapp.backup_manager.BackupWorkerRestoreAsync
import counter.MediaCounter
import dialogs.DialogFactory
import app.util.DrawableUtil
import org.apache.commons.io.FileUtils
import app.files.FileCopier
import app.files.PathUtils
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer
import app.flashcard.Answer
import app.flashcard.Folder
import app.flashcard.PlayableMedia
import app.flashcard.QuestionSet as Question
import app.flashcard.DeckHolder as Stack
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.zip.ZipUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.StringReader
import javax.xml.parsers.SAXParserFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.xml.sax.EntityResolver
import org.xml.sax.InputSource
import org.xml.sax.SAXException

/**
 * Entry point for the worker. It runs the whole restore on the caller's dispatcher and then
 * completes the listener with the outcome.
 */
suspend fun restoreBackup(
    backupWorkerRestoreAsync: BackupWorkerRestoreAsync,
    backupFileUri: String,
    listener: Completer<androidx.work.ListenableWorker.Result>
) {
    // With two arguments this call resolves to the private non-suspending overload below, so the
    // file copying, parsing and database work all run before the switch to the main thread.
    val resultCode = restoreBackup(backupWorkerRestoreAsync, backupFileUri)

    // Only the result handling moves to the main dispatcher; the restore itself never does.
    withContext(Dispatchers.Main) {
        handleResult(resultCode, backupWorkerRestoreAsync, listener)
    }
}

/**
 * Returns 2000 on success or one error code from 2002 to 2016, so the caller learns which step
 * failed. It returns at the first failure without undoing the earlier steps.
 */
private fun restoreBackup(backupWorkerRestoreAsync: BackupWorkerRestoreAsync, backupFileUri: String): Int {
    val uri = Uri.parse(backupFileUri)
    val context = backupWorkerRestoreAsync.applicationContext
    val rootDirPath = context.filesDir.absolutePath
    val separator = File.separator
    val imagesDirPath = PathUtils.join(rootDirPath, separator, "flashcard_images")

    val imagesDir = File(imagesDirPath)
    // The archive is extracted here, and the three files below are expected at its top level.
    val tempDirPath = "${rootDirPath}${separator}backups${separator}create_restore_backup"
    val tempDir = File(tempDirPath)

    val flashcardsFile = File(PathUtils.join(tempDir.absolutePath, separator, "flashcards.xml"))
    val metaFile = File(PathUtils.join(tempDir.absolutePath, separator, "meta.xml"))
    val mediaFile = File(PathUtils.join(tempDir.absolutePath, separator, "media.zip"))

    // Posts progress to the worker only after it has risen at least 5 points above the last posted
    // value. Example: if 70 was last posted, 74 is dropped and 75 is posted and stored. This keeps
    // the number of progress and notification updates small.
    fun updateProgress(progress: Int) {
        if (progress >= (backupWorkerRestoreAsync.progress + 5)) {
            backupWorkerRestoreAsync.setProgressAsync(workDataOf("progress" to progress))
            backupWorkerRestoreAsync.updateProgressNotification(progress)
            backupWorkerRestoreAsync.progress = progress
        }
    }

    // Every later step writes into this folder, so the restore stops with 2007 if it cannot be
    // created.
    var success = FileCopier.createDirectory(tempDir)
    if (!success) {
        FirebaseCrashlytics.getInstance().log("backup_restore_error_cannot_create_temp_folder")
        return 2007
    }

    var numberOfEntries = 0
    // The provider query supplies the file size. A null cursor means the URI cannot be described,
    // and the restore returns 2002.
    val cursor =
        context.contentResolver.query(uri, null, null, null, null)
            ?: return 2002.also {
                FirebaseCrashlytics.getInstance().log("backup_restore_error_cannot_get_file_info")
            }

    // A missing size column or an empty cursor both give 2003. The cursor is closed on this path
    // and after the size is read.
    val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
    if (sizeIndex == -1 || !cursor.moveToFirst()) {
        cursor.close()
        return 2003.also {
            FirebaseCrashlytics.getInstance()
                .log("backup_restore_error_cannot_get_file_info_size")
        }
    }

    // This is the file's byte size, not an entry count, and it is what RestoreProgressCallback
    // receives as its total.
    numberOfEntries = cursor.getLong(sizeIndex).toInt()
    cursor.close()
    // An empty file is rejected with 2004 before any stream is opened.
    if (numberOfEntries == 0) {
        return 2004.also {
            FirebaseCrashlytics.getInstance().log("backup_restore_error_zero_length_file")
        }
    }

    // Opening can throw, for example when the permission for the URI has been lost. That case is
    // recorded and gives 2010.
    val inputStream: InputStream?
    try {
        inputStream = context.contentResolver.openInputStream(uri)
    } catch (e: Exception) {
        FirebaseCrashlytics.getInstance().recordException(e)
        return 2010
    }

    // Extraction that returns false and a SecurityException both give 2011. The exception is
    // logged as a path traversal case.
    try {
        if (!DrawableUtil.extractStream(
                inputStream!!,
                tempDir,
                RestoreProgressCallback(backupWorkerRestoreAsync, numberOfEntries)
            )
        ) {
            inputStream.close()
            return 2011
        }
    } catch (e: SecurityException) {
        FirebaseCrashlytics.getInstance().log("Zip Path Traversal Vulnerability")
        FirebaseCrashlytics.getInstance().recordException(e)
        inputStream?.close()
        return 2011
    }
    inputStream.close()
    // The archive must contain both XML files. A missing flashcards.xml gives 2005 and a missing
    // meta.xml gives 2006.
    if (!flashcardsFile.exists()) {
        return 2005.also {
            FirebaseCrashlytics.getInstance().log("backup_restore_error_data_file_not_found")
        }
    }

    if (!metaFile.exists()) {
        return 2006.also {
            FirebaseCrashlytics.getInstance().log("backup_restore_error_meta_file_not_found")
        }
    }

    // One reader and one handler serve both files: meta.xml is parsed first for the counts, then
    // flashcards.xml fills folders and stacks in the same handler.
    // The handler matches elements by local name, which a parser fills in only when namespace aware.
    val sp = SAXParserFactory.newInstance().apply { isNamespaceAware = true }.newSAXParser()
    val reader = sp.xmlReader
    // external entities in the backup files are never resolved
    reader.entityResolver = EntityResolver { _, _ -> InputSource(StringReader("")) }
    val handler = FlashcardXmlParser()
    reader.contentHandler = handler
    var inputSource: InputSource
    var fileInputStream: FileInputStream? = null
    var inputStreamReader: InputStreamReader? = null
    try {
        // meta.xml is parsed first, so its counts are known before the card data is read. The
        // parser reads the raw byte stream through the InputSource.
        fileInputStream = FileInputStream(metaFile)
        inputStreamReader = InputStreamReader(fileInputStream)
        inputSource = InputSource(fileInputStream)
        reader.parse(inputSource)
    } catch (e: FileNotFoundException) {
        FirebaseCrashlytics.getInstance().recordException(e)
        return 2012
    } catch (e: IOException) {
        FirebaseCrashlytics.getInstance().recordException(e)
        return 2013
    } catch (e: SAXException) {
        FirebaseCrashlytics.getInstance().recordException(e)
        return 2014
    } finally {
        inputStreamReader?.close()
        fileInputStream?.close()
    }

    // These totals exist only to scale the progress bar. Media is counted apart from the rest
    // because it moves through the unzip callback.
    val metaData = handler.counts
    // The progress counter below is incremented once per folder, per stack and per card in each
    // stack's history, matching these three counts.
    val totalCount =
        metaData.folderCount + metaData.stackCount + metaData.flashcardCount
    val totalMediaCount = metaData.mediaCount

    try {
        // The second parse reuses the same reader and handler, so the folders and stacks come from
        // flashcards.xml.
        fileInputStream = FileInputStream(flashcardsFile)
        inputStreamReader = InputStreamReader(fileInputStream)
        inputSource = InputSource(fileInputStream)
        reader.parse(inputSource)
    } catch (e: FileNotFoundException) {
        FirebaseCrashlytics.getInstance().recordException(e)
        return 2014
    } catch (e: IOException) {
        FirebaseCrashlytics.getInstance().recordException(e)
        return 2015
    } catch (e: SAXException) {
        FirebaseCrashlytics.getInstance().recordException(e)
        return 2015
    } finally {
        inputStreamReader?.close()
        fileInputStream?.close()
    }

    // Old media is removed only after both XML files have parsed, so a broken backup leaves the
    // existing images in place. If deletion fails, the restore returns 2008.
    if (imagesDir.exists()) {
        try {
            FileUtils.deleteDirectory(imagesDir)
        } catch (e: IOException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            return 2008
        }
    }
    // The folder is created again even when the backup has no media, so it always exists after
    // this point.
    if (!imagesDir.mkdirs()) {
        return 2009.also {
            FirebaseCrashlytics.getInstance().log("backup_restore_error_cannot_create_media_folder")
        }
    }

    // A missing or zero-length media.zip is skipped without error. Any exception from unzipping
    // gives 2016.
    if (mediaFile.exists() && mediaFile.length() > 0) {
        val cnt = MediaCounter()
        try {
            // The target is the files root, not imagesDir, so the paths stored inside the archive
            // decide where each file is written.
            ZipUtils.unzip(
                mediaFile,
                File(rootDirPath + separator),
                MediaUnzipCallback(cnt, totalMediaCount, backupWorkerRestoreAsync)
            )
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            return 2016
        }
    }

    var count = 0
    var progress: Int
    var questionId: Int
    var setId: Int
    var answerId: Int
    var mediaItem: PlayableMedia
    var audioItem: PlayableMedia
    var answerItem: Answer
    var questionItem: Question
    var stackItem: Stack
    var answerMediaList: List<PlayableMedia>
    var answerList: List<Answer>
    var questionImageList: List<PlayableMedia>
    var questionAudioList: List<PlayableMedia>
    var folderItem: Folder

    // The database is rebuilt from nothing, and every insert below runs inside one transaction.
    // This must come before the loops, because they reuse uids and ids from the backup.
    MainApplication.instance.apply{
        recreateDatabase()
        disableSynchronous()
        beginTransaction()
    }

//create folders
    for(i in handler.folders.indices){
        // Folders keep their backed-up uid and parent id, so the parent links are restored
        // unchanged.
        folderItem = handler.folders[i]
        MainApplication.instance.insertFolder(
            folderItem.uid,
            folderItem.parentId,
            folderItem.name,
            folderItem.stackCount,
            folderItem.flashcardCount
        )
        count++
        if (totalCount > 0) {
            // Database work fills the range from 66 upward. Example: with totalCount 300 and count
            // 150, 15000 / 300 = 50, and 50 / 3 = 16 by integer division, so progress is 82. When
            // count reaches totalCount the value is 99.
            progress = 66 + count * 100 / totalCount / 3
            updateProgress(progress)
        }
    }

    for (i in handler.stacks.indices) {
        stackItem = handler.stacks[i]
        val deckItem = stackItem.deck
        // Each stack gets a fresh set id from the database, and every card and media row in that
        // stack is attached to it.
        setId = MainApplication.instance.insertSet(deckItem.cardCount, deckItem.progress, deckItem.name)
        count++
        if (totalCount > 0) {
            progress = 66 + count * 100 / totalCount / 3
            updateProgress(progress)
        }
        val historyList = stackItem.history
        // updateSetCount is called only inside this branch, so a stack with no cards keeps the
        // count passed to insertSet.
        if (historyList.size > 0) {
            for (j in historyList.indices) {
                count++
                if (totalCount > 0) {
                    progress = 66 + count * 100 / totalCount / 3
                    updateProgress(progress)
                }
                questionItem = historyList[j]

                // The plain-text prompt is derived again from the question on every restore, so
                // any prompt stored in the backup is overwritten.
                questionItem.prompt = DialogFactory.toPlainText(questionItem.question)

                questionId = MainApplication.instance.insertQuestion(
                    questionItem.correctCount,
                    questionItem.question,
                    questionItem.prompt,
                    questionItem.hint,
                    questionItem.score,
                    setId,
                    questionItem.lastScore
                )

                questionImageList = questionItem.images
                for (k in questionImageList.indices) {
                    mediaItem = questionImageList[k]
                    // A stored volume of 0 or 1 becomes 3; every other value is kept. The same
                    // rule is applied to audio and to answer media.
                    val volume =
                        if (mediaItem.volume != 0 && mediaItem.volume != 1) mediaItem.volume else 3
                    MainApplication.instance.insertMedia(
                                            PlayableMedia(
                            setId = setId,
                            questionId = questionId,
                            answerId = 0,
                            type = 1,
                            position = mediaItem.position,
                            volume = volume,
                            filename = mediaItem.filename
                        )
                    )
                }
                // Image rows are written with type 1, audio rows with type 2 and answer media rows
                // with type 3. Answer id 0 marks a row as belonging to the card itself.
                questionAudioList = questionItem.audio
                for (k in questionAudioList.indices) {
                    audioItem = questionAudioList[k]
                    val volume =
                        if (audioItem.volume != 0 && audioItem.volume != 1) audioItem.volume else 3
                    MainApplication.instance.insertMedia(
                                            PlayableMedia(
                            setId = setId,
                            questionId = questionId,
                            answerId = 0,
                            type = 2,
                            position = audioItem.position,
                            volume = volume,
                            filename = audioItem.filename
                        )
                    )
                }
                // Answers are restored only when the card's score marks it as multiple choice; for
                // any other card they are skipped.
                if (DialogFactory.isMultipleChoice(questionItem.score)) {
                    answerList = questionItem.answers
                    if (answerList.size > 0) {
                        for (k in answerList.indices) {
                            answerItem = answerList[k]
                            // The answer's position doubles as its id. With 0, insertMcAnswer
                            // creates a new id. Any other value is written as the id through
                            // insertMcAnswerRaw, and that id links the answer's media rows.
                            answerId = answerItem.position
                            if (answerId == 0) {
                                answerId = MainApplication.instance.insertMcAnswer(
                                    questionId.toString(),
                                    answerItem.text,
                                    if (answerItem.correct) "1" else "0",
                                    answerItem.score.toString()
                                )
                            } else {
                                MainApplication.instance.insertMcAnswerRaw(
                                    answerId.toString(),
                                    questionId.toString(),
                                    answerItem.text,
                                    if (answerItem.correct) "1" else "0",
                                    answerItem.score.toString()
                                )
                            }
                            answerMediaList = answerItem.media
                            if (answerMediaList.size > 0) {
                                for (l in answerMediaList.indices) {
                                    mediaItem = answerMediaList[l]
                                    val volume =
                                        if (mediaItem.volume != 0 && mediaItem.volume != 1) {
                                            mediaItem.volume
                                        } else 3
                                    MainApplication.instance.insertMedia(
                                                                            PlayableMedia(
                                            setId = setId,
                                            questionId = questionId,
                                            answerId = answerId,
                                            type = 3,
                                            position = mediaItem.position,
                                            volume = volume,
                                            filename = mediaItem.filename
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
            }
            // The set's count is recalculated once all of its cards have been inserted.
            MainApplication.instance.updateSetCount(setId)
        }
    }

    // Indexes are built before the commit, so they are part of the same transaction, and
    // synchronous mode is restored only after the commit.
    MainApplication.instance.apply {
        createIndexes()
        commitTransaction()
        restoreSynchronous()
    }

    return 2000
}

// The restore result, handed to the worker's future on the main thread (see RestoreResultCoroutine).
private fun handleResult(resultCode: Int, worker: BackupWorkerRestoreAsync, listener: Completer<androidx.work.ListenableWorker.Result>) {
    // The coroutine object is run directly from inside the main-dispatcher block, with no
    // continuation passed.
    RestoreResultCoroutine(worker, resultCode, listener, null).invokeSuspend(Unit)
}

// The media row as the restore builds it: the set, card and answer uids, mode, position and type.
private fun PlayableMedia(setId: Int, questionId: Int, answerId: Int, type: Int, position: Int, volume: Int, filename: String) =
    app.flashcard.PlayableMedia(setId, questionId, answerId, type, position, volume, filename)
