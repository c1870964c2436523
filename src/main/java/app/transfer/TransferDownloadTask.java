/*
 * Runs the import of a downloaded transfer and returns an Integer status code: 6000 for success
 * and other 60xx values for each failure. On a successful response, the body is unzipped into
 * files/transfer_download, then its inner data.zip, and one SAX parser reads transfer_meta.xml for
 * item counts and transfer_data.xml for folders, decks and cards. With replaceExisting the
 * database and media folder are rebuilt using the imported ids. Otherwise the data is merged under
 * a new root folder, with imported ids remapped to database ids. All rows are inserted in one
 * transaction while progress runs from 50 to 100, and an error response is mapped from its JSON
 * "error" field.
 */
package app.transfer;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;

import android.util.SparseIntArray;


import app.backup2.FlashcardXmlParser;
import app.flashcard.Answer;
import app.flashcard.DeckHolder;
import app.flashcard.Folder;
import app.flashcard.PlayableMedia;
import app.flashcard.QuestionSet;
import database.QuizDatabase;

import app.zip.ZipUtils;

import org.apache.commons.io.FileExistsException;
import org.apache.commons.io.FileUtils;
import com.lorvinor.lernkartenapp.MainApplication;
import com.lorvinor.lernkartenapp.transfer.TransferWorkerDownloadAsync;

import com.google.firebase.crashlytics.FirebaseCrashlytics;


import dialogs.DialogFactory;

import kotlinx.coroutines.CoroutineScope;

import extract.ExtractCallbacks;

import app.files.FileCopier;
import app.files.PathUtils;

import app.util.DrawableUtil;

import kotlin.Unit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import retrofit2.Response;

import kotlin.coroutines.Continuation;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import stats.UploadStats;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import unzip.UnzipCallbacks;

/**
 * Kotlin coroutine body of arity two; invoke builds a fresh copy through create and runs
 * invokeSuspend once to completion without suspending.
 */
public final class TransferDownloadTask extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * In merge mode, tableName.element receives the chosen root folder name.
     */
    public final Ref.ObjectRef tableName;
    /**
     * Retrofit response whose body is the transfer zip on success, or whose error body holds a
     * JSON error object otherwise.
     */
    public final Response session;
    /**
     * Worker that supplies the app files directory and holds lastProgress, which this task reads
     * and updates to throttle progress reports.
     */
    public final TransferWorkerDownloadAsync worker;

    /**
     * True wipes the database and media folder and keeps imported ids; false merges into a new
     * uniquely named root folder.
     */
    public final boolean replaceExisting;

    /**
     * The arity 2 passed to super matches the (scope, continuation) arguments taken by invoke.
     */
    public TransferDownloadTask(Response session, TransferWorkerDownloadAsync worker, boolean replaceExisting, Ref.ObjectRef tableName, Continuation continuation) {
        super(2, continuation);
        this.session = session;
        this.worker = worker;
        this.replaceExisting = replaceExisting;
        this.tableName = tableName;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each call runs on a new instance bound to the given continuation, so the captured fields
        // are reused but no coroutine state is shared.
        return ((TransferDownloadTask) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Copies the four captured values; the tableName Ref itself is shared, so a name written
        // by any copy is visible to the caller.
        return new TransferDownloadTask(this.session, this.worker, this.replaceExisting, this.tableName, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            // Rethrows a failure delivered as the resume value before any work starts.
            ResultKt.throwOnFailure(obj);
            Response session = this.session;
            if (session.isSuccessful()) {
                ResponseBody body = (ResponseBody) session.body();
                if (body == null) {
                    FirebaseCrashlytics.getInstance().log("transfer_download_error_body_null");
                    // A successful response without a body cannot be imported.
                    return new Integer(6003);
                }
                TransferWorkerDownloadAsync worker = this.worker;
                String absolutePath = worker.getApplicationContext().getFilesDir().getAbsolutePath();
                String separator = File.separator;
                // All downloaded and extracted files are placed under files/transfer_download.
                File file = new File(PathUtils.concat(absolutePath, separator, "transfer_download"));
                long contentLength = body.contentLength();
                File downloadDir = new File(file.getAbsolutePath());
                try {
                    // Streams the response body straight into the download folder, with the worker
                    // reporting progress against contentLength; a false result ends the task with
                    // 6010.
                    if (!DrawableUtil.unzip(body.byteStream(), downloadDir, TransferWorkerDownloadAsync.downloadProgress(worker, contentLength))) {
                        return new Integer(6010);
                    }
                } catch (SecurityException e) {
                    // A SecurityException from unzip is logged and reported, and the task returns
                    // the same 6010 as a failed unzip.
                    FirebaseCrashlytics.getInstance().log("Zip Path Traversal Vulnerability");
                    FirebaseCrashlytics.getInstance().recordException(e);
                    return new Integer(6010);
                }
                File dataZipFile = new File(PathUtils.concat(file.getAbsolutePath(), separator, "data.zip"));
                File imagesZipFile = new File(PathUtils.concat(file.getAbsolutePath(), separator, "images.zip"));
                File dataXmlFile = new File(PathUtils.concat(file.getAbsolutePath(), separator, "transfer_data.xml"));
                File metaXmlFile = new File(PathUtils.concat(file.getAbsolutePath(), separator, "transfer_meta.xml"));
                // data.zip is required; without it there is nothing to parse.
                if (!dataZipFile.exists()) {
                    FirebaseCrashlytics.getInstance().log("transfer_download_error_missing_server_data_zip_file");
                    return new Integer(6011);
                }
                try {
                    UnzipCallbacks dataCallback = UnzipCallbacks.DATA_ZIP;
                    // The data archive is extracted next to itself. Success is judged afterwards
                    // by whether transfer_data.xml exists, and 6012 is returned if it does not.
                    DrawableUtil.unzip(new FileInputStream(dataZipFile), file, dataCallback);
                } catch (SecurityException e) {
                    FirebaseCrashlytics.getInstance().log("Zip Path Traversal Vulnerability");
                    FirebaseCrashlytics.getInstance().recordException(e);
                    return new Integer(6010);
                }
                // data.zip is removed once extracted, because only its XML content is needed from
                // here on.
                dataZipFile.delete();
                if (!dataXmlFile.exists()) {
                    FirebaseCrashlytics.getInstance().log("transfer_download_error_missing_data_file");
                    return new Integer(6012);
                }
                XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                // The parser reads localName, which a reader without namespace support leaves empty.
                xmlReader.setFeature("http://xml.org/sax/features/namespaces", true);
                // The downloaded files must not pull in external entities
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                // One parser instance serves both parses: its counts come from the meta file and
                // its folders and stacks from the data file.
                FlashcardXmlParser flashcardXmlParser = new FlashcardXmlParser();
                xmlReader.setContentHandler(flashcardXmlParser);
                int totalCount;
                // A missing meta file leaves totalCount at 0, which the check below turns into
                // 6021, so the meta file is required in practice.
                if (metaXmlFile.exists()) {
                    FileInputStream stream = null;
                    InputStreamReader reader = null;
                    try {
                        stream = new FileInputStream(metaXmlFile);
                        reader = new InputStreamReader(stream);
                        // Parse errors map to 6013 for a missing file, 6014 for read errors and
                        // 6015 for malformed XML, and the finally block closes the streams on
                        // every path.
                        xmlReader.parse(new InputSource(stream));
                    } catch (FileNotFoundException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        return new Integer(6013);
                    } catch (IOException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        return new Integer(6014);
                    } catch (SAXException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        return new Integer(6015);
                    } finally {
                        if (reader != null) {
                            reader.close();
                        }
                        if (stream != null) {
                            stream.close();
                        }
                    }
                    metaXmlFile.delete();
                    UploadStats counts = flashcardXmlParser.counts;
                    int foldersLength = counts.getFolderCount();
                    int setsLength = counts.getSetCount() + foldersLength;
                    // totalCount is folders plus sets plus cards; for example, 2 folders, 3 sets
                    // and 45 cards give 50.
                    totalCount = counts.getCardCount() + setsLength;
                } else {
                    totalCount = 0;
                }
                // Besides rejecting an empty transfer, this check keeps the progress division
                // below from dividing by zero.
                if (totalCount == 0) {
                    FirebaseCrashlytics.getInstance().log("transfer_download_error_post_parse_meta_file");
                    return new Integer(6021);
                }
                FileInputStream stream = null;
                InputStreamReader reader = null;
                try {
                    stream = new FileInputStream(dataXmlFile);
                    reader = new InputStreamReader(stream);
                    xmlReader.parse(new InputSource(stream));
                } catch (FileNotFoundException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    return new Integer(6013);
                } catch (IOException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    return new Integer(6014);
                } catch (SAXException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    return new Integer(6015);
                } finally {
                    if (reader != null) {
                        reader.close();
                    }
                    if (stream != null) {
                        stream.close();
                    }
                }
                ArrayList stacks = flashcardXmlParser.stacks;
                ArrayList folders = flashcardXmlParser.folders;
                boolean replaceExisting = this.replaceExisting;
                if (replaceExisting) {
                    // In replace mode the existing media folder is emptied before new images
                    // arrive; failure returns 6017 before the database is touched.
                    if (!FileCopier.cleanFolder(new File(PathUtils.concat(absolutePath, separator, "flashcard_images")))) {
                        FirebaseCrashlytics.getInstance().log("transfer_download_error_cannot_clean_media_folder");
                        return new Integer(6017);
                    }
                }
                // An images.zip that is missing or empty is skipped, and the import then proceeds
                // without media files.
                if (imagesZipFile.exists() && imagesZipFile.length() > 0L) {
                    ExtractCallbacks imagesCallback = ExtractCallbacks.IMAGES_ZIP;
                    if (replaceExisting) {
                        // Extraction goes into the files directory itself, where the archive's
                        // flashcard_images entries land in the live media folder under their
                        // imported ids.
                        ZipUtils.extract(imagesZipFile, new File(absolutePath + separator), imagesCallback);
                    } else {
                        // In merge mode images go to a cleaned temporary folder first, because
                        // their folder names carry imported ids that must be renamed to new ids
                        // card by card.
                        File tempImagesDir = new File(absolutePath + separator + "transfer_temp_images" + separator);
                        if (!FileCopier.cleanFolder(tempImagesDir)) {
                            FirebaseCrashlytics.getInstance().log("transfer_download_error_cannot_clean_temp_media_folder");
                            return new Integer(6018);
                        }
                        ZipUtils.extract(imagesZipFile, tempImagesDir, imagesCallback);
                    }
                }
                // Maps imported ids to the ids assigned by the database
                SparseIntArray folderIds = new SparseIntArray();
                SparseIntArray setIds = new SparseIntArray();
                if (!replaceExisting) {
                    Ref.ObjectRef tableName = this.tableName;
                    tableName.element = "transfer";
                    // Probes "transfer", "transfer#1", "transfer#2" and so on until no folder with
                    // that name exists under parent 0; the chosen name stays in tableName for the
                    // caller.
                    int suffix = 0;
                    while (true) {
                        if (MainApplication.instance.findFolderUid(0, (String) tableName.element) == -1) {
                            break;
                        }
                        suffix++;
                        tableName.element = "transfer#" + suffix;
                    }
                    // The new root folder's id is stored under key 0, so imported top-level
                    // folders, whose parentId is 0, are remapped under this root.
                    folderIds.put(0, MainApplication.instance.insertFolder(0, 0, (String) tableName.element, 0, 0));
                } else {
                    // Replace mode starts from an empty database, so the imported ids can be
                    // inserted unchanged.
                    MainApplication.instance.recreateDatabase();
                }
                // Synchronous writes are turned off and one transaction is opened for the bulk
                // insert; the finally block below undoes both.
                MainApplication.instance.disableSynchronous();
                MainApplication.instance.beginTransaction();
                try {
                // Imported items fill the progress from 50 to 100
                int processed = 0;
                // Folders are inserted first with their imported parentId, and in merge mode each
                // imported uid is mapped to its new id.
                for (Folder folder : (ArrayList<Folder>) folders) {
                    if (replaceExisting) {
                        MainApplication.instance.insertFolder(folder.uid, folder.parentId, folder.name, folder.stackCount, folder.flashcardCount);
                    } else {
                        QuizDatabase db = MainApplication.instance;
                        String name = folder.name;
                        int newFolderId = db.insertFolder(0, folder.parentId, name, folder.stackCount, folder.flashcardCount);
                        folderIds.put(folder.uid, newFolderId);
                    }
                    processed++;
                    // Maps items processed onto 50 to 100; for example, 10 of 200 gives 10*100/200
                    // = 5, 5/2 = 2 with integer division, and 2+50 = 52. The value is published
                    // only once it is at least 5 above the last one sent.
                    int progress = processed * 100 / totalCount / 2 + 50;
                    if (progress >= worker.lastProgress + 5) {
                        worker.setProgressAsync(new androidx.work.Data.Builder().putInt("progress", progress).build());
                        TransferWorkerDownloadAsync.updateProgress(worker, progress);
                        worker.lastProgress = progress;
                    }
                }
                // Parents are fixed in a second pass, because a parent may be listed after its
                // child. The pass only acts where both ids were mapped, which happens only in
                // merge mode, since replace mode fills no entries.
                for (Folder folder : (ArrayList<Folder>) folders) {
                    int id = folder.uid;
                    int parentId = folder.parentId;
                    if (folderIds.get(id, -1) != -1 && folderIds.get(parentId, -1) != -1) {
                        MainApplication.instance.updateFolderParent(folderIds.get(id), folderIds.get(parentId));
                    }
                }
                for (DeckHolder deckHolder : (ArrayList<DeckHolder>) stacks) {
                    // The deck's cardCount field serves as the imported set id, and its progress
                    // field as the imported folder id.
                    int deckId = deckHolder.getDeck().cardCount;
                    int folderId = deckHolder.getDeck().progress;
                    int setId;
                    if (replaceExisting) {
                        // Replace mode keeps the imported set id; merge mode lets the database
                        // assign one and records the mapping from the imported id.
                        setId = MainApplication.instance.insertSet(deckId, folderId, deckHolder.getDeck().name);
                    } else {
                        setId = MainApplication.instance.insertSet(0, folderId, deckHolder.getDeck().name);
                        setIds.put(deckHolder.getDeck().cardCount, setId);
                    }
                    processed++;
                    int progress = processed * 100 / totalCount / 2 + 50;
                    if (progress >= worker.lastProgress + 5) {
                        worker.setProgressAsync(new androidx.work.Data.Builder().putInt("progress", progress).build());
                        TransferWorkerDownloadAsync.updateProgress(worker, progress);
                        worker.lastProgress = progress;
                    }
                    // Every card also advances the shared processed counter, so folders, sets and
                    // cards together reach totalCount.
                    ArrayList cards = deckHolder.history;
                    if (cards.size() > 0) {
                        for (QuestionSet questionSet : (ArrayList<QuestionSet>) cards) {
                            processed++;
                            int cardProgress = processed * 100 / totalCount / 2 + 50;
                            if (cardProgress >= worker.lastProgress + 5) {
                                worker.setProgressAsync(new androidx.work.Data.Builder().putInt("progress", cardProgress).build());
                                TransferWorkerDownloadAsync.updateProgress(worker, cardProgress);
                                worker.lastProgress = cardProgress;
                            }
                            int cardId = questionSet.correctCount;
                            if (questionSet.prompt.length() == 0) {
                                // Cards without a prompt get one derived from the plain text of
                                // their question.
                                questionSet.prompt = DialogFactory.toPlainText(questionSet.question);
                            }
                            int questionId;
                            if (replaceExisting) {
                                // Replace mode keeps the imported card id from correctCount; merge
                                // mode inserts without an id and uses the returned one.
                                questionId = MainApplication.instance.insertQuestion(cardId, questionSet.question, questionSet.prompt, questionSet.hint, questionSet.score, setId, questionSet.lastScore);
                            } else {
                                questionId = MainApplication.instance.insertQuestionAtPos(questionSet.question, questionSet.prompt, questionSet.hint, questionSet.score, setId, questionSet.lastScore);
                                String separator1 = File.separator;
                                // Imported images for a card sit in images_<imported set
                                // id>_<imported card id>; they move to images_<new set id>_<new
                                // question id> so the media rows below find them.
                                File tempImagesDir = new File(absolutePath + separator1 + "transfer_temp_images" + separator1 + "flashcard_images" + separator1 + "images_" + deckHolder.getDeck().cardCount + "_" + questionSet.correctCount);
                                if (tempImagesDir.exists()) {
                                    File imagesDir = new File(absolutePath + separator1 + "flashcard_images" + separator1 + "images_" + setId + "_" + questionId);
                                    // Moves the card's image folder to its new ids
                                    try {
                                        // These checks reject a missing source, a non-directory
                                        // source or an existing destination before the move is
                                        // attempted.
                                        if (!tempImagesDir.exists()) {
                                            throw new FileNotFoundException("Source '" + tempImagesDir + "' does not exist");
                                        }
                                        if (!tempImagesDir.isDirectory()) {
                                            throw new IOException("Source '" + tempImagesDir + "' is not a directory");
                                        }
                                        if (imagesDir.exists()) {
                                            throw new FileExistsException("Destination '" + imagesDir + "' already exists");
                                        }
                                        // Rename is tried first; if it fails, the directory is
                                        // copied and the source deleted, and any IOException ends
                                        // the task with 6016.
                                        if (!tempImagesDir.renameTo(imagesDir)) {
                                            // Refuses to copy a directory into its own subtree,
                                            // which would never finish.
                                            if (imagesDir.getCanonicalPath().startsWith(tempImagesDir.getCanonicalPath())) {
                                                throw new IOException("Cannot move directory: " + tempImagesDir + " to a subdirectory of itself: " + imagesDir);
                                            }
                                            FileUtils.copyDirectory(tempImagesDir, imagesDir);
                                            FileUtils.deleteDirectory(tempImagesDir);
                                            if (tempImagesDir.exists()) {
                                                throw new IOException("Failed to delete original directory '" + tempImagesDir + "' after copy to '" + imagesDir + "'");
                                            }
                                        }
                                    } catch (IOException e) {
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                        return new Integer(6016);
                                    }
                                }
                            }
                            // Volume values 0 and 1 are stored as 3
                            ArrayList images = questionSet.images;
                            if (!images.isEmpty()) {
                                for (PlayableMedia media : (ArrayList<PlayableMedia>) images) {
                                    int volume = media.volume;
                                    if (volume == 1 || volume == 0) {
                                        volume = 3;
                                    }
                                    QuizDatabase db = MainApplication.instance;
                                    int position = media.position;
                                    String filename = media.filename;
                                    // Media rows take the new set and question ids, answer id 0
                                    // and type 1 for question images.
                                    db.insertMedia(new PlayableMedia(setId, questionId, 0, 1, position, volume, filename));
                                }
                            }
                            ArrayList audio = questionSet.audio;
                            if (!audio.isEmpty()) {
                                for (PlayableMedia media : (ArrayList<PlayableMedia>) audio) {
                                    int volume = media.volume;
                                    if (volume == 1 || volume == 0) {
                                        volume = 3;
                                    }
                                    QuizDatabase db = MainApplication.instance;
                                    int position = media.position;
                                    String filename = media.filename;
                                    // The same pattern with type 2 is used for question audio.
                                    db.insertMedia(new PlayableMedia(setId, questionId, 0, 2, position, volume, filename));
                                }
                            }
                            // Answers are imported only when the card's score value marks it as
                            // multiple choice.
                            if (DialogFactory.isMultipleChoice(questionSet.score)) {
                                for (Answer answer : (ArrayList<Answer>) questionSet.answers) {
                                    int answerId = answer.position;
                                    String correctFlag = "1";
                                    // A non-zero imported answer id is kept in replace mode;
                                    // otherwise a new id is assigned, which the answer's media
                                    // rows below then use.
                                    if (answerId != 0 && replaceExisting) {
                                        MainApplication.instance.insertMcAnswerRaw(String.valueOf(answerId), String.valueOf(questionId), answer.text, answer.correct ? "1" : "0", String.valueOf(answer.score));
                                    } else {
                                        QuizDatabase db = MainApplication.instance;
                                        String questionIdText = String.valueOf(questionId);
                                        String text = answer.text;
                                        if (!answer.correct) {
                                            correctFlag = "0";
                                        }
                                        answerId = db.insertMcAnswer(questionIdText, text, correctFlag, String.valueOf(answer.score));
                                    }
                                    if (!answer.media.isEmpty()) {
                                        for (PlayableMedia media : (ArrayList<PlayableMedia>) answer.media) {
                                            int volume = media.volume;
                                            if (volume == 1 || volume == 0) {
                                                volume = 3;
                                            }
                                            QuizDatabase db = MainApplication.instance;
                                            int position = media.position;
                                            String filename = media.filename;
                                            // Answer media use type 3 and carry the answer id, so
                                            // each file is linked to the answer it belongs to.
                                            db.insertMedia(new PlayableMedia(setId, questionId, answerId, 3, position, volume, filename));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    int importedDeckId = deckHolder.getDeck().cardCount;
                    int importedFolderId = deckHolder.getDeck().progress;
                    // In merge mode the set is moved under the remapped folder; if the imported
                    // folder was never mapped, the set stays where it was inserted.
                    if (setIds.get(importedDeckId, -1) != -1 && folderIds.get(importedFolderId, -1) != -1) {
                        MainApplication.instance.updateSetParent(setIds.get(importedDeckId), folderIds.get(importedFolderId));
                    }
                    // Runs after all cards of the set are inserted, so the stored count covers
                    // them.
                    MainApplication.instance.updateSetCount(setId);
                }
                } finally {
                    // Commits even when the loop above returns 6016 early, so rows inserted before
                    // that point remain in the database.
                    MainApplication.instance.commitTransaction();
                    MainApplication.instance.restoreSynchronous();
                }
                if (!replaceExisting) {
                    String separator1 = File.separator;
                    // The temporary image folder, along with any images it still holds, is removed
                    // after a merge; failure returns 6019.
                    File tempDir = new File(absolutePath + separator1 + "transfer_temp_images" + separator1);
                    if (tempDir.exists()) {
                        try {
                            FileUtils.deleteDirectory(tempDir);
                        } catch (IOException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            return new Integer(6019);
                        }
                    }
                }
                // Only the parsed XML and the images archive are deleted; the transfer_download
                // folder itself is left in place.
                if (dataXmlFile.exists()) {
                    dataXmlFile.delete();
                }
                if (imagesZipFile.exists()) {
                    imagesZipFile.delete();
                }
                return new Integer(6000);
            }
            // Non-successful responses are classified by their error body.
            ResponseBody errorBody = session.errorBody();
            Exception exception;
            if (errorBody == null) {
                try {
                    // This try also catches a failure while logging, which then falls through to
                    // 6005.
                    FirebaseCrashlytics.getInstance().log("transfer_download_error_empty_response_body");
                    return new Integer(6004);
                } catch (Exception e) {
                    exception = e;
                }
            } else {
                try {
                    String errorText = errorBody.string();
                    // The body must be a JSON object with an "error" string; "exceeds_limit" gives
                    // 6006, "container_not_found" gives 6022, and any other value gives 6002.
                    String string = new JSONObject(errorText).getString("error");
                    if (Intrinsics.areEqual(string, "exceeds_limit")) {
                        FirebaseCrashlytics.getInstance().log("transfer_download_error_exceeds_limit");
                        return new Integer(6006);
                    }
                    if (Intrinsics.areEqual(string, "container_not_found")) {
                        FirebaseCrashlytics.getInstance().log("transfer_download_error_code_not_found");
                        return new Integer(6022);
                    }
                    FirebaseCrashlytics.getInstance().log("transfer_download_error_other");
                    return new Integer(6002);
                } catch (Exception e) {
                    exception = e;
                }
            }
            // Any exception while reading or parsing the error body is reported and returns 6005.
            FirebaseCrashlytics.getInstance().recordException(exception);
            return new Integer(6005);
        } catch (Throwable thrown) {
            // Unexpected throwables propagate unchanged to the coroutine's caller.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
