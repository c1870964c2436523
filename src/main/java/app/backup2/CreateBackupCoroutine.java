/*
 * Builds a backup archive of the flashcard database and the image folder, then reports the outcome
 * to WorkManager through a CallbackToFutureAdapter completer. The work runs in one pass. It counts
 * the rows and stops if there is nothing to save, then creates a temp folder and zips the images
 * into media.zip. Next it serializes folders, stacks, cards, media references and multiple-choice
 * answers into flashcards.xml, and writes meta.xml with counts and sizes. Last, it opens the
 * target URI and zips the temp folder into that stream. Progress is read from and stored on the
 * worker through static helpers, and counters shared with listeners live in Ref.IntRef holders.
 */
package app.backup2;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Xml;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Data;
import androidx.work.ListenableWorker;

import app.progress.ProgressReporter;
import dialogs.DialogFactory;
import app.files.FileCopier;
import app.files.PathUtils;
import app.flashcard.Answer;
import app.flashcard.Deck;
import app.flashcard.Folder;
import app.flashcard.PlayableMedia;
import app.flashcard.QuestionSet;
import app.media.MediaCopyListener;
import database.QuizDatabase;
import app.util.DrawableUtil;
import app.zip.ZipUtils;

import com.lorvinor.lernkartenapp.backup_manager.BackupWorkerCreateAsync;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;
import kotlin.text.Charsets;

import kotlinx.coroutines.CoroutineScope;

import org.xmlpull.v1.XmlSerializer;

/**
 * Kotlin suspend-lambda form that implements Function2, so it can be started in a CoroutineScope.
 * All of its work happens inside invokeSuspend, which contains no suspension point.
 */
public final class CreateBackupCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
   /**
    * Destination of the finished archive. It is parsed at the start of invokeSuspend but opened
    * through the content resolver only after both XML files exist, so earlier failures never open
    * the target.
    */
   public final String uriString;
   /**
    * Supplies the application context and the stored progress value, and is passed to each static
    * helper of BackupWorkerCreateAsync used below.
    */
   public final BackupWorkerCreateAsync worker;
   /**
    * Each return path of invokeSuspend sets this completer exactly once, with either a success or
    * a failure Result carrying an int under "result".
    */
   public final CallbackToFutureAdapter.Completer callback;

   public CreateBackupCoroutine(String uriString, BackupWorkerCreateAsync worker, CallbackToFutureAdapter.Completer callback, Continuation completion) {
      // Arity 2 matches Function2: the scope and the continuation.
      super(2, completion);
      this.uriString = uriString;
      this.worker = worker;
      this.callback = callback;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      try {
         Uri backupUri = Uri.parse(this.uriString);
         BackupWorkerCreateAsync worker = this.worker;
         // Internal files directory of the app; both the temp folder and the image folder are
         // built under it.
         String fileDirectory = worker.getApplicationContext().getFilesDir().getAbsolutePath();
         // Held in an IntRef because MediaCopyListener receives it, and its value is later written
         // to meta.xml as media_count.
         Ref.IntRef mediaCounter = new Ref.IntRef();
         SQLiteDatabase database = QuizDatabase.getInstance().database;
         int numberOfFolders;
         // Only folders with transfer = 0 are counted. COUNT(*) always yields one row, so
         // simpleQueryForLong has a value, and try-with-resources closes the statement afterwards.
         try (SQLiteStatement statement = database.compileStatement("SELECT COUNT(*) FROM folders WHERE transfer = 0")) {
            numberOfFolders = (int) statement.simpleQueryForLong();
         }
         database = QuizDatabase.getInstance().database;
         int numberOfSets;
         try (SQLiteStatement statement = database.compileStatement("SELECT COUNT(*) FROM sets WHERE transfer = 0")) {
            numberOfSets = (int) statement.simpleQueryForLong();
         }
         // Cards are counted by the database helper rather than by a statement here.
         int numberOfCards = QuizDatabase.getInstance().countQuestions();
         // Denominator for the XML progress steps; for example, 3 folders + 2 stacks + 40 cards
         // gives 45.
         int totalItems = numberOfFolders + numberOfSets + numberOfCards;
         CallbackToFutureAdapter.Completer callback = this.callback;
         // This guard keeps the divisions by totalItems further down from ever seeing zero, and it
         // stops an empty backup from being written; it reports 1002.
         if (totalItems == 0) {
            DrawableUtil.getLogger().logError("backup_create_error_no_content");
            BackupWorkerCreateAsync.markBackupComplete(worker);
            // Same shape on every exit: a one-entry Pair array copied into Data.Builder, where put
            // takes the boxed int as an Object.
            Pair[] pairs = new Pair[]{TuplesKt.to("result", 1002)};
            Data.Builder dataBuilder = new Data.Builder();
            for (Pair pair : pairs) {
               dataBuilder.put((String) pair.component1(), pair.component2());
            }
            callback.set(ListenableWorker.Result.failure(dataBuilder.build()));
            return Unit.INSTANCE;
         }

         String separator = File.separator;
         // For example "<files>/backups/create_restore_backup"; the three output files are written
         // here and this folder is what the final zip reads.
         String tempFolderPath = fileDirectory + separator + "backups" + separator + "create_restore_backup";
         File tempFolder = new File(tempFolderPath);
         // Source of the media files; it sits outside the temp folder, so only its zipped copy
         // goes into the archive.
         File imageFolder = new File(PathUtils.join(fileDirectory, separator, "flashcard_images"));
         File mediaZip = new File(PathUtils.join(tempFolder.getAbsolutePath(), separator, "media.zip"));
         File dataFile = new File(PathUtils.join(tempFolder.getAbsolutePath(), separator, "flashcards.xml"));
         File metaFile = new File(PathUtils.join(tempFolder.getAbsolutePath(), separator, "meta.xml"));
         // If the temp folder cannot be created, nothing else is written and code 1010 is
         // returned.
         if (!FileCopier.createDirectory(tempFolder)) {
            DrawableUtil.getLogger().logError("backup_create_error_cannot_create_temp_folder");
            BackupWorkerCreateAsync.markBackupComplete(worker);
            Pair[] pairs = new Pair[]{TuplesKt.to("result", 1010)};
            Data.Builder dataBuilder = new Data.Builder();
            for (Pair pair : pairs) {
               dataBuilder.put((String) pair.component1(), pair.component2());
            }
            callback.set(ListenableWorker.Result.failure(dataBuilder.build()));
            return Unit.INSTANCE;
         }

         // Bytes counted toward disk_space in meta.xml. It stays 0 when there is no image folder
         // or when that folder holds no files.
         int fileSize = 0;
         // A missing image folder is not an error: the backup simply goes on without media.zip.
         if (imageFolder.isDirectory()) {
            try {
               // the walk declares no IOException, this keeps the handler below legal
               if (false) {
                  throw (IOException) null;
               }
               // walkTopDown also yields directories, so only regular files are counted, including
               // those in subfolders; a folder holding a.png and sub/b.png gives 2.
               Iterator<File> files = FilesKt.walkTopDown(new File(imageFolder.getAbsolutePath())).iterator();
               while (files.hasNext()) {
                  File file = files.next();
                  if (file.isFile()) {
                     mediaCounter.element++;
                  }
               }
            } catch (IOException e) {
               DrawableUtil.getLogger().logException(e);
               BackupWorkerCreateAsync.markBackupComplete(worker);
               Pair[] pairs = new Pair[]{TuplesKt.to("result", 1011)};
               Data.Builder dataBuilder = new Data.Builder();
               for (Pair pair : pairs) {
                  dataBuilder.put((String) pair.component1(), pair.component2());
               }
               callback.set(ListenableWorker.Result.failure(dataBuilder.build()));
               return Unit.INSTANCE;
            }

            // With zero files, media.zip is never created and fileSize stays 0.
            if (mediaCounter.element > 0) {
               // A fresh counter for the listener, which gets mediaCounter alongside it.
               Ref.IntRef progressCounter = new Ref.IntRef();

               try {
                  MediaCopyListener listener = new MediaCopyListener(progressCounter, worker, mediaCounter, 5);
                  // Any exception from zipping or from the listener maps to 1013.
                  ZipUtils.zipDirectory(imageFolder, mediaZip, listener, 0);
               } catch (Exception e) {
                  DrawableUtil.getLogger().logException(e);
                  BackupWorkerCreateAsync.markBackupComplete(worker);
                  Pair[] pairs = new Pair[]{TuplesKt.to("result", 1013)};
                  Data.Builder dataBuilder = new Data.Builder();
                  for (Pair pair : pairs) {
                     dataBuilder.put((String) pair.component1(), pair.component2());
                  }
                  callback.set(ListenableWorker.Result.failure(dataBuilder.build()));
                  return Unit.INSTANCE;
               }

               // Even when zipping threw nothing, a missing output file is treated as failure with
               // 1003.
               if (!mediaZip.exists()) {
                  DrawableUtil.getLogger().logError("backup_create_error_cannot_zip_media");
                  BackupWorkerCreateAsync.markBackupComplete(worker);
                  Pair[] pairs = new Pair[]{TuplesKt.to("result", 1003)};
                  Data.Builder dataBuilder = new Data.Builder();
                  for (Pair pair : pairs) {
                     dataBuilder.put((String) pair.component1(), pair.component2());
                  }
                  callback.set(ListenableWorker.Result.failure(dataBuilder.build()));
                  return Unit.INSTANCE;
               }

               // Length in bytes, cast to int; this becomes the media share of disk_space.
               fileSize = 0 + (int) mediaZip.length();
            }
         }

         // Both lists are loaded in full before serializing starts; the loops below walk them, not
         // the counts taken above.
         ArrayList allSets = QuizDatabase.getInstance().getAllSets();
         ArrayList allFolders = QuizDatabase.getInstance().getAllFolders();

         // One try block covers both XML documents and their file writes; the catch clauses below
         // map the exception type to a result code.
         try {
            // The whole data document is built in memory in a StringWriter and written to disk in
            // a single call afterwards.
            XmlSerializer xmlSerializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("UTF-8", Boolean.TRUE);
            xmlSerializer.startTag(null, "flashcardapp");
            // counts folders, stacks and flashcards written so far, for the progress updates
            int currentStep = 0;
            // Each folder element carries uid, uid_parent, stack_count, flashcard_count and a name
            // cleaned by the worker's pattern.
            if (!allFolders.isEmpty()) {
               for (Folder folder : (ArrayList<Folder>) allFolders) {
                  xmlSerializer.startTag(null, "folder");
                  xmlSerializer.startTag(null, "uid");
                  xmlSerializer.text(String.valueOf(folder.uid));
                  xmlSerializer.endTag(null, "uid");
                  xmlSerializer.startTag(null, "uid_parent");
                  xmlSerializer.text(String.valueOf(folder.parentId));
                  xmlSerializer.endTag(null, "uid_parent");
                  xmlSerializer.startTag(null, "stack_count");
                  xmlSerializer.text(String.valueOf(folder.stackCount));
                  xmlSerializer.endTag(null, "stack_count");
                  xmlSerializer.startTag(null, "flashcard_count");
                  xmlSerializer.text(String.valueOf(folder.flashcardCount));
                  xmlSerializer.endTag(null, "flashcard_count");
                  xmlSerializer.startTag(null, "name");
                  String folderName = folder.name;
                  // remove the characters the worker's pattern marks as invalid
                  Pattern folderPattern = Pattern.compile(BackupWorkerCreateAsync.getInvalidCharPattern(worker));
                  String cleanFolderName = folderPattern.matcher(folderName).replaceAll("");
                  xmlSerializer.text(cleanFolderName);
                  xmlSerializer.endTag(null, "name");
                  xmlSerializer.endTag(null, "folder");
                  // The step is incremented before dividing. With totalItems 45, the first folder
                  // gives 1*100/45 = 2 before calculateIndex. An update is published only when the
                  // result is at least 5 above the stored progress: with 10 stored, 14 is skipped
                  // and 15 is published.
                  int progress = BackupWorkerCreateAsync.calculateIndex(worker, ++currentStep * 100 / totalItems, 2);
                  if (progress >= BackupWorkerCreateAsync.getProgress(worker) + 5) {
                     Pair[] pairs = new Pair[]{TuplesKt.to("progress", progress)};
                     Data.Builder dataBuilder = new Data.Builder();
                     for (Pair pair : pairs) {
                        dataBuilder.put((String) pair.component1(), pair.component2());
                     }
                     // Publishes to WorkManager observers and the notification; storing the value
                     // last moves the next threshold up, for example from 15 to 20.
                     worker.setProgressAsync(dataBuilder.build());
                     BackupWorkerCreateAsync.updateProgressNotification(worker, progress);
                     BackupWorkerCreateAsync.setProgress(worker, progress);
                  }
               }
            }

            if (!allSets.isEmpty()) {
               for (Deck set : (ArrayList<Deck>) allSets) {
                  // Each stack and its cards share one stack_with_flashcards element; a stack is
                  // written even when it has no cards.
                  xmlSerializer.startTag(null, "stack_with_flashcards");
                  xmlSerializer.startTag(null, "stack");
                  xmlSerializer.startTag(null, "uid");
                  // The getCardCount() value written as uid is the same value passed as the stack
                  // key to getQuestions, getQuestionMedia and getAnswerMedia below.
                  xmlSerializer.text(String.valueOf(set.getCardCount()));
                  xmlSerializer.endTag(null, "uid");
                  xmlSerializer.startTag(null, "uid_folder");
                  // The folder link is written from getProgress().
                  xmlSerializer.text(String.valueOf(set.getProgress()));
                  xmlSerializer.endTag(null, "uid_folder");
                  xmlSerializer.startTag(null, "name");
                  String setName = set.getName();
                  Pattern setPattern = Pattern.compile(BackupWorkerCreateAsync.getInvalidCharPattern(worker));
                  String cleanSetName = setPattern.matcher(setName).replaceAll("");
                  xmlSerializer.text(cleanSetName);
                  xmlSerializer.endTag(null, "name");
                  xmlSerializer.endTag(null, "stack");
                  // A null or empty result leaves out the flashcards element but keeps the stack.
                  ArrayList questions = QuizDatabase.getInstance().getQuestions(set.getCardCount(), null, false);
                  if (questions != null && !questions.isEmpty()) {
                     xmlSerializer.startTag(null, "flashcards");

                     for (QuestionSet question : (ArrayList<QuestionSet>) questions) {
                        xmlSerializer.startTag(null, "flashcard");
                        xmlSerializer.startTag(null, "uid");
                        // The getCorrectCount() value written as uid is also the card key for the
                        // question, answer and multiple-choice lookups below.
                        xmlSerializer.text(String.valueOf(question.getCorrectCount()));
                        xmlSerializer.endTag(null, "uid");
                        xmlSerializer.startTag(null, "question");
                        // Both the question and question_raw texts are stripped with the worker's
                        // pattern before they are written.
                        String questionText = question.getQuestion();
                        Pattern questionPattern = Pattern.compile(BackupWorkerCreateAsync.getInvalidCharPattern(worker));
                        String cleanQuestion = questionPattern.matcher(questionText).replaceAll("");
                        xmlSerializer.text(cleanQuestion);
                        xmlSerializer.endTag(null, "question");
                        xmlSerializer.startTag(null, "question_raw");
                        String promptText = question.getPrompt();
                        Pattern promptPattern = Pattern.compile(BackupWorkerCreateAsync.getInvalidCharPattern(worker));
                        String cleanPrompt = promptPattern.matcher(promptText).replaceAll("");
                        xmlSerializer.text(cleanPrompt);
                        xmlSerializer.endTag(null, "question_raw");
                        xmlSerializer.startTag(null, "position");
                        // Position is written from getLastScore(), and answer_type from
                        // getScore(); answerType stays in a local because it also selects the
                        // branch further down.
                        xmlSerializer.text(String.valueOf(question.getLastScore()));
                        xmlSerializer.endTag(null, "position");
                        xmlSerializer.startTag(null, "answer_type");
                        int answerType = question.getScore();
                        xmlSerializer.text(String.valueOf(answerType));
                        xmlSerializer.endTag(null, "answer_type");
                        ArrayList questionMediaList = QuizDatabase.getInstance().getQuestionMedia(set.getCardCount(), question.getCorrectCount());
                        // The media list element appears only when at least one entry exists.
                        if (questionMediaList.size() > 0) {
                           xmlSerializer.startTag(null, "question_media_list");

                           for (PlayableMedia media : (ArrayList<PlayableMedia>) questionMediaList) {
                              xmlSerializer.startTag(null, "media");
                              xmlSerializer.startTag(null, "filename");
                              // Filenames are written as they are, without the pattern stripping
                              // applied to texts.
                              xmlSerializer.text(media.getFilename());
                              xmlSerializer.endTag(null, "filename");
                              xmlSerializer.startTag(null, "pos");
                              xmlSerializer.text(String.valueOf(media.getPosition()));
                              xmlSerializer.endTag(null, "pos");
                              xmlSerializer.startTag(null, "type");
                              xmlSerializer.text(String.valueOf(media.getVolume()));
                              xmlSerializer.endTag(null, "type");
                              xmlSerializer.endTag(null, "media");
                           }

                           xmlSerializer.endTag(null, "question_media_list");
                        }

                        // Cards that are not multiple choice get a text answer from getHint() plus
                        // answer media. Multiple-choice cards get an empty answer plus mcanswers.
                        // Both branches write an answer element, so every flashcard has one.
                        if (!DialogFactory.isMultipleChoice(answerType)) {
                           xmlSerializer.startTag(null, "answer");
                           String answerText = String.valueOf(question.getHint());
                           Pattern answerPattern = Pattern.compile(BackupWorkerCreateAsync.getInvalidCharPattern(worker));
                           String cleanAnswer = answerPattern.matcher(answerText).replaceAll("");
                           xmlSerializer.text(cleanAnswer);
                           xmlSerializer.endTag(null, "answer");
                           ArrayList answerMedia = QuizDatabase.getInstance().getAnswerMedia(set.getCardCount(), question.getCorrectCount());
                           if (answerMedia.size() > 0) {
                              xmlSerializer.startTag(null, "answer_media_list");

                              for (PlayableMedia media : (ArrayList<PlayableMedia>) answerMedia) {
                                 xmlSerializer.startTag(null, "media");
                                 xmlSerializer.startTag(null, "filename");
                                 xmlSerializer.text(media.getFilename());
                                 xmlSerializer.endTag(null, "filename");
                                 xmlSerializer.startTag(null, "pos");
                                 xmlSerializer.text(String.valueOf(media.getPosition()));
                                 xmlSerializer.endTag(null, "pos");
                                 xmlSerializer.startTag(null, "type");
                                 xmlSerializer.text(String.valueOf(media.getVolume()));
                                 xmlSerializer.endTag(null, "type");
                                 xmlSerializer.endTag(null, "media");
                              }

                              xmlSerializer.endTag(null, "answer_media_list");
                           }
                        } else {
                           // Empty text keeps the answer element present for multiple-choice
                           // cards.
                           xmlSerializer.startTag(null, "answer");
                           xmlSerializer.text("");
                           xmlSerializer.endTag(null, "answer");
                           // These are looked up by the card key alone, with no stack key.
                           ArrayList mcAnswers = QuizDatabase.getInstance().getMcAnswers(question.getCorrectCount());
                           if (mcAnswers != null && !mcAnswers.isEmpty()) {
                              xmlSerializer.startTag(null, "mcanswers");

                              for (Answer mcAnswer : (ArrayList<Answer>) mcAnswers) {
                                 xmlSerializer.startTag(null, "mcanswer");
                                 xmlSerializer.startTag(null, "uid");
                                 // The uid comes from getPosition() and uid_flashcard from
                                 // getOrder(); the same pair, in the order (getOrder,
                                 // getPosition), keys the media lookup below.
                                 xmlSerializer.text(String.valueOf(mcAnswer.getPosition()));
                                 xmlSerializer.endTag(null, "uid");
                                 xmlSerializer.startTag(null, "uid_flashcard");
                                 xmlSerializer.text(String.valueOf(mcAnswer.getOrder()));
                                 xmlSerializer.endTag(null, "uid_flashcard");
                                 xmlSerializer.startTag(null, "answer");
                                 String mcAnswerText = mcAnswer.getText();
                                 Pattern mcAnswerPattern = Pattern.compile(BackupWorkerCreateAsync.getInvalidCharPattern(worker));
                                 String cleanMcAnswer = mcAnswerPattern.matcher(mcAnswerText).replaceAll("");
                                 xmlSerializer.text(cleanMcAnswer);
                                 xmlSerializer.endTag(null, "answer");
                                 xmlSerializer.startTag(null, "position");
                                 xmlSerializer.text(String.valueOf(mcAnswer.getScore()));
                                 xmlSerializer.endTag(null, "position");
                                 xmlSerializer.startTag(null, "is_correct");
                                 // The boolean is stored as "1" or "0".
                                 xmlSerializer.text(mcAnswer.isCorrect() ? "1" : "0");
                                 xmlSerializer.endTag(null, "is_correct");
                                 ArrayList mcAnswerMedia = QuizDatabase.getInstance().getMcAnswerMedia(mcAnswer.getOrder(), mcAnswer.getPosition());
                                 if (mcAnswerMedia.size() > 0) {
                                    xmlSerializer.startTag(null, "mc_answer_media_list");

                                    for (PlayableMedia media : (ArrayList<PlayableMedia>) mcAnswerMedia) {
                                       xmlSerializer.startTag(null, "media");
                                       xmlSerializer.startTag(null, "filename");
                                       xmlSerializer.text(media.getFilename());
                                       xmlSerializer.endTag(null, "filename");
                                       xmlSerializer.startTag(null, "pos");
                                       xmlSerializer.text(String.valueOf(media.getPosition()));
                                       xmlSerializer.endTag(null, "pos");
                                       xmlSerializer.startTag(null, "type");
                                       xmlSerializer.text(String.valueOf(media.getVolume()));
                                       xmlSerializer.endTag(null, "type");
                                       xmlSerializer.endTag(null, "media");
                                    }

                                    xmlSerializer.endTag(null, "mc_answer_media_list");
                                 }

                                 xmlSerializer.endTag(null, "mcanswer");
                              }

                              xmlSerializer.endTag(null, "mcanswers");
                           }
                        }

                        xmlSerializer.endTag(null, "flashcard");
                        // Each card advances the same step counter as folders and stacks, with the
                        // same 5-point threshold.
                        int progress = BackupWorkerCreateAsync.calculateIndex(worker, ++currentStep * 100 / totalItems, 2);
                        if (progress >= BackupWorkerCreateAsync.getProgress(worker) + 5) {
                           Pair[] pairs = new Pair[]{TuplesKt.to("progress", progress)};
                           Data.Builder dataBuilder = new Data.Builder();
                           for (Pair pair : pairs) {
                              dataBuilder.put((String) pair.component1(), pair.component2());
                           }
                           worker.setProgressAsync(dataBuilder.build());
                           BackupWorkerCreateAsync.updateProgressNotification(worker, progress);
                           BackupWorkerCreateAsync.setProgress(worker, progress);
                        }
                     }

                     xmlSerializer.endTag(null, "flashcards");
                  }

                  xmlSerializer.endTag(null, "stack_with_flashcards");
                  // A stack is counted after its cards, so a stack with 40 cards advances the
                  // counter 41 times in total.
                  int progress = BackupWorkerCreateAsync.calculateIndex(worker, ++currentStep * 100 / totalItems, 2);
                  if (progress >= BackupWorkerCreateAsync.getProgress(worker) + 5) {
                     Pair[] pairs = new Pair[]{TuplesKt.to("progress", progress)};
                     Data.Builder dataBuilder = new Data.Builder();
                     for (Pair pair : pairs) {
                        dataBuilder.put((String) pair.component1(), pair.component2());
                     }
                     worker.setProgressAsync(dataBuilder.build());
                     BackupWorkerCreateAsync.updateProgressNotification(worker, progress);
                     BackupWorkerCreateAsync.setProgress(worker, progress);
                  }
               }
            }

            // Closes the root element; endDocument then finishes the output into the StringWriter.
            xmlSerializer.endTag(null, "flashcardapp");
            xmlSerializer.endDocument();
            String dataXml = writer.toString();
            Charset charset = Charsets.UTF_8;
            // UTF-8 bytes match the encoding declared by startDocument.
            byte[] dataBytes = dataXml.getBytes(charset);
            // If the file cannot be created, the FileNotFoundException is caught below as 1009;
            // try-with-resources closes the stream even when the write throws.
            try (FileOutputStream dataStream = new FileOutputStream(dataFile)) {
               dataStream.write(dataBytes);
            }
            // Code 1007 is returned if the file is still absent after the write.
            if (!dataFile.exists()) {
               DrawableUtil.getLogger().logError("backup_create_error_data_file_not_found");
               BackupWorkerCreateAsync.markBackupComplete(worker);
               Pair[] pairs = new Pair[]{TuplesKt.to("result", 1007)};
               Data.Builder dataBuilder = new Data.Builder();
               for (Pair pair : pairs) {
                  dataBuilder.put((String) pair.component1(), pair.component2());
               }
               callback.set(ListenableWorker.Result.failure(dataBuilder.build()));
               return Unit.INSTANCE;
            }

            // Sum of media.zip and flashcards.xml only, because meta.xml does not exist yet; for
            // example 2,000,000 + 150,000 = 2,150,000.
            int finalSize = fileSize + (int) dataFile.length();
            // A fresh serializer is needed, since the first one already ended its document.
            xmlSerializer = Xml.newSerializer();
            StringWriter metaWriter = new StringWriter();
            xmlSerializer.setOutput(metaWriter);
            xmlSerializer.startDocument("UTF-8", Boolean.TRUE);
            xmlSerializer.startTag(null, "flashcardapp");
            xmlSerializer.startTag(null, "flashcard_count");
            // These counts are the ones taken by the queries at the start, not the sizes of the
            // lists that were serialized.
            xmlSerializer.text(String.valueOf(numberOfCards));
            xmlSerializer.endTag(null, "flashcard_count");
            xmlSerializer.startTag(null, "stack_count");
            xmlSerializer.text(String.valueOf(numberOfSets));
            xmlSerializer.endTag(null, "stack_count");
            xmlSerializer.startTag(null, "folder_count");
            xmlSerializer.text(String.valueOf(numberOfFolders));
            xmlSerializer.endTag(null, "folder_count");
            xmlSerializer.startTag(null, "media_count");
            xmlSerializer.text(String.valueOf(mediaCounter.element));
            xmlSerializer.endTag(null, "media_count");
            xmlSerializer.startTag(null, "disk_space");
            xmlSerializer.text(String.valueOf(finalSize));
            xmlSerializer.endTag(null, "disk_space");
            xmlSerializer.startTag(null, "date_created");
            // Creation time in whole seconds since the epoch.
            xmlSerializer.text(String.valueOf(System.currentTimeMillis() / 1000L));
            xmlSerializer.endTag(null, "date_created");
            xmlSerializer.endTag(null, "flashcardapp");
            xmlSerializer.endDocument();
            xmlSerializer.flush();
            String metaXml = metaWriter.toString();
            byte[] metaBytes = metaXml.getBytes(charset);
            try (FileOutputStream metaStream = new FileOutputStream(metaFile)) {
               metaStream.write(metaBytes);
            }
         } catch (FileNotFoundException e) {
            DrawableUtil.getLogger().logException(e);
            BackupWorkerCreateAsync.markBackupComplete(worker);
            Pair[] pairs = new Pair[]{TuplesKt.to("result", 1009)};
            Data.Builder dataBuilder = new Data.Builder();
            for (Pair pair : pairs) {
               dataBuilder.put((String) pair.component1(), pair.component2());
            }
            callback.set(ListenableWorker.Result.failure(dataBuilder.build()));
            return Unit.INSTANCE;
         } catch (IllegalArgumentException e) {
            DrawableUtil.getLogger().logException(e);
            BackupWorkerCreateAsync.markBackupComplete(worker);
            Pair[] pairs = new Pair[]{TuplesKt.to("result", 1004)};
            Data.Builder dataBuilder = new Data.Builder();
            for (Pair pair : pairs) {
               dataBuilder.put((String) pair.component1(), pair.component2());
            }
            callback.set(ListenableWorker.Result.failure(dataBuilder.build()));
            return Unit.INSTANCE;
         } catch (IllegalStateException e) {
            DrawableUtil.getLogger().logException(e);
            BackupWorkerCreateAsync.markBackupComplete(worker);
            Pair[] pairs = new Pair[]{TuplesKt.to("result", 1005)};
            Data.Builder dataBuilder = new Data.Builder();
            for (Pair pair : pairs) {
               dataBuilder.put((String) pair.component1(), pair.component2());
            }
            callback.set(ListenableWorker.Result.failure(dataBuilder.build()));
            return Unit.INSTANCE;
         } catch (IOException e) {
            DrawableUtil.getLogger().logException(e);
            BackupWorkerCreateAsync.markBackupComplete(worker);
            Pair[] pairs = new Pair[]{TuplesKt.to("result", 1006)};
            Data.Builder dataBuilder = new Data.Builder();
            for (Pair pair : pairs) {
               dataBuilder.put((String) pair.component1(), pair.component2());
            }
            callback.set(ListenableWorker.Result.failure(dataBuilder.build()));
            return Unit.INSTANCE;
         }

         // Checked after the try block, so a meta file that was silently not created still fails
         // with 1008.
         if (!metaFile.exists()) {
            DrawableUtil.getLogger().logError("backup_create_error_meta_file_not_found");
            BackupWorkerCreateAsync.markBackupComplete(worker);
            Pair[] pairs = new Pair[]{TuplesKt.to("result", 1008)};
            Data.Builder dataBuilder = new Data.Builder();
            for (Pair pair : pairs) {
               dataBuilder.put((String) pair.component1(), pair.component2());
            }
            callback.set(ListenableWorker.Result.failure(dataBuilder.build()));
            return Unit.INSTANCE;
         }

         OutputStream outputStream;
         try {
            // A FileNotFoundException from the content resolver gives 1014; up to this point the
            // target URI has not been opened.
            outputStream = worker.getApplicationContext().getContentResolver().openOutputStream(backupUri);
         } catch (FileNotFoundException e) {
            DrawableUtil.getLogger().logException(e);
            BackupWorkerCreateAsync.markBackupComplete(worker);
            Pair[] pairs = new Pair[]{TuplesKt.to("result", 1014)};
            Data.Builder dataBuilder = new Data.Builder();
            for (Pair pair : pairs) {
               dataBuilder.put((String) pair.component1(), pair.component2());
            }
            callback.set(ListenableWorker.Result.failure(dataBuilder.build()));
            return Unit.INSTANCE;
         }

         // The outer finally closes the stream on both the success path and the 1012 return,
         // because finally also runs when a try block returns.
         try {
            try {
               Ref.IntRef zipCounter = new Ref.IntRef();
               // This second zip reports progress through its own counter; it does not reuse
               // progressCounter from the media step.
               // One step per zipped entry of the three (media.zip, flashcards.xml, meta.xml), as
               // BackupStepHandler.reportProgress does.
               ProgressReporter stepHandler = name -> {
                  // It steps once per entry: 1*100/3 = 33, then 66, then 100, each passed through
                  // calculateIndex. Unlike the XML loops, every step is published with no 5-point
                  // threshold.
                  int progress = BackupWorkerCreateAsync.calculateIndex(worker, ++zipCounter.element * 100 / 3, 3);
                  worker.setProgressAsync(new Data.Builder().putInt("progress", progress).build());
                  BackupWorkerCreateAsync.updateProgressNotification(worker, progress);
                  BackupWorkerCreateAsync.setProgress(worker, progress);
                  // The entry name is returned unchanged.
                  return name;
               };
               // Any exception from the final zip or from the handler maps to 1012.
               ZipUtils.zipToStream(tempFolder, outputStream, stepHandler);
            } catch (Exception e) {
               DrawableUtil.getLogger().logException(e);
               BackupWorkerCreateAsync.markBackupComplete(worker);
               Pair[] pairs = new Pair[]{TuplesKt.to("result", 1012)};
               Data.Builder dataBuilder = new Data.Builder();
               for (Pair pair : pairs) {
                  dataBuilder.put((String) pair.component1(), pair.component2());
               }
               callback.set(ListenableWorker.Result.failure(dataBuilder.build()));
               return Unit.INSTANCE;
            }
         } finally {
            if (outputStream != null) {
               // An IOException from close is not handled here; it reaches the outer catch and is
               // rethrown.
               outputStream.close();
            }
         }

         // Success path: code 1000, delivered through Result.success rather than failure.
         BackupWorkerCreateAsync.markBackupComplete(worker);
         Pair[] pairs = new Pair[]{TuplesKt.to("result", 1000)};
         Data.Builder dataBuilder = new Data.Builder();
         for (Pair pair : pairs) {
            dataBuilder.put((String) pair.component1(), pair.component2());
         }
         callback.set(ListenableWorker.Result.success(dataBuilder.build()));
         return Unit.INSTANCE;
      } catch (Throwable thrown) {
         // Anything not handled above, such as a SQLite error while counting or a failing close,
         // propagates unchanged; the completer is not set on this path.
         throw rethrow(thrown);
      }
   }

   // rethrows checked exceptions, which this override cannot declare
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is erased, so any Throwable is thrown as is; the RuntimeException return
      // type lets callers write throw rethrow(...) to end the method.
      throw (T) thrown;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      // The value argument is ignored; the new instance copies the three captured fields and binds
      // them to the given continuation.
      return new CreateBackupCoroutine(this.uriString, this.worker, this.callback, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      // Builds a fresh instance and runs it immediately with Unit as the resume value; since
      // invokeSuspend never suspends, the call returns Unit.INSTANCE or throws.
      return ((CreateBackupCoroutine) this.create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
   }
}
