/*
 * Runs the upload and download workers directly as unique WorkManager work against a local account
 * server process and checks the integer "result" in each worker's output data. In these tests,
 * 5000 marks a finished upload and 6000 a finished receive, while 6006, 6016 and 6022 mark the
 * refusals. The helper makeStack builds one folder with a two-card stack and an image file on
 * disk. The helper share uploads a stack and returns the code stored in preferences, receive
 * downloads by code, and await waits for either worker to finish. The helper cardsOf renders a
 * stack as text, so a received copy can be compared with the original in a single string
 * assertion.
 */
package com.lorvinor.lernkartenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.flashcard.Answer;
import app.flashcard.PlayableMedia;
import app.flashcard.QuestionSet;
import database.QuizDatabase;

import com.lorvinor.lernkartenapp.transfer.TransferWorkerDownloadAsync;
import com.lorvinor.lernkartenapp.transfer.TransferWorkerUploadAsync;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Sharing stacks by code and receiving them, against the account server's replacement. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest extends FreshAppBase {
    private AccountServerProcess server;
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        server = new AccountServerProcess(3600);
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        server.serveTheApp();
        freshWorkManager(context);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        MainApplication.instance.recreateDatabase();
    }

    /** Runs the unique work to its end, idling the main looper meanwhile. */
    private static WorkInfo await(Context context, String name) throws Exception {
        // Each pass idles the main looper and then checks only the first WorkInfo of the unique
        // name, returning it once its state is finished, whether it succeeded, failed or was
        // cancelled. Polls come 50 ms apart until a 30-second deadline, after which the error
        // message lists every WorkInfo of that name.
        WorkManager workManager = WorkManager.getInstance(context);
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            List<WorkInfo> infos = workManager.getWorkInfosForUniqueWork(name).get();
            if (!infos.isEmpty() && infos.get(0).getState().isFinished()) {
                return infos.get(0);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("work " + name + " did not finish: " + workManager.getWorkInfosForUniqueWork(name).get());
    }

    /** A folder with a stack of a text card (with an image) and a multiple-choice card. */
    private int makeStack() throws Exception {
        QuizDatabase db = MainApplication.instance;
        int folder = db.insertFolder(0, 0, "Languages", 0, 0);
        int stack = db.insertSet(0, folder, "Verbs");
        // Type 1 is used for the text card and type 3 for the multiple-choice card. The HTML in
        // the question lets the comparison check that the markup survives the round trip.
        int card = db.addQuestion(1, stack, "<b>gehen</b>", "to go", "gehen");
        int mc = db.addQuestion(3, stack, "sein?", "", "sein?");
        // The two answers get opposite flags in their third and fourth arguments, and cardsOf
        // shows the difference as + and -.
        db.insertMcAnswer(String.valueOf(mc), "to be", "1", "0");
        db.insertMcAnswer(String.valueOf(mc), "to have", "0", "1");
        db.insertMedia(new PlayableMedia(stack, card, 0, 1, 0, 3, "walk.png"));
        // The image goes where the receive test looks for it:
        // flashcard_images/images_<stack>_<card> under the app's files directory, holding the
        // three bytes 1, 2 and 3.
        File images = new File(context.getFilesDir(), "flashcard_images/images_" + stack + "_" + card);
        images.mkdirs();
        Files.write(new File(images, "walk.png").toPath(), new byte[]{1, 2, 3});
        // The set count is updated only after all cards exist, as in the screen tests.
        db.updateSetCount(stack);
        return stack;
    }

    /** Shares the stack with its folder, as the main screen sends a folder selected at the top level. */
    private String share(int stack) throws Exception {
        // The stack's progress value is what gets sent as the selected folder, together with root
        // folder 0.
        int folder = MainApplication.instance.getSetByUid(stack).progress;
        Data input = new Data.Builder().putInt("root_folder", 0).putIntArray("folders", new int[]{folder})
                .putIntArray("stacks", new int[]{stack}).build();
        WorkManager.getInstance(context).enqueueUniqueWork("work_transfer_upload", ExistingWorkPolicy.REPLACE,
                new OneTimeWorkRequest.Builder(TransferWorkerUploadAsync.class).setInputData(input).build());
        // A result other than 5000 fails here, so every test that shares starts from a finished
        // upload. The code comes from preferences, where the upload worker stored it.
        assertEquals(5000, await(context, "work_transfer_upload").getOutputData().getInt("result", 0));
        return prefs.getString("transfer_upload_code", null);
    }

    private WorkInfo receive(String code, boolean replace) throws Exception {
        // When replace is false the received stacks are added beside the existing data. When it is
        // true they take the place of everything, as receiveByCodeAddAndReplace checks.
        Data input = new Data.Builder().putString("code", code).putBoolean("replace", replace).build();
        WorkManager.getInstance(context).enqueueUniqueWork("work_transfer_download", ExistingWorkPolicy.REPLACE,
                new OneTimeWorkRequest.Builder(TransferWorkerDownloadAsync.class).setInputData(input).build());
        return await(context, "work_transfer_download");
    }

    private static String cardsOf(int stack) {
        StringBuilder out = new StringBuilder();
        for (Object o : MainApplication.instance.getQuestions(stack, null, false)) {
            QuestionSet card = (QuestionSet) o;
            // One line per card, with question, hint and score joined by '|'. Multiple-choice
            // answers and media filenames are appended to the same line, so both content and order
            // must match.
            out.append(card.question).append('|').append(card.hint).append('|').append(card.score);
            // Answers and media are looked up by the card's correctCount value, and media also by
            // the stack uid.
            for (Object a : MainApplication.instance.getMcAnswers(card.correctCount)) {
                out.append('|').append(((Answer) a).text).append(((Answer) a).correct ? "+" : "-");
            }
            for (Object m : MainApplication.instance.getQuestionMedia(stack, card.correctCount)) {
                out.append("|media ").append(((PlayableMedia) m).filename);
            }
            out.append('\n');
        }
        return out.toString();
    }

    /** Received into a fresh database under "transfer", then under "transfer#1"; then replacing all. */
    @Test
    public void receiveByCodeAddAndReplace() throws Exception {
        int stack = makeStack();
        // The expected text is taken before sharing, while the original stack still exists.
        String expected = cardsOf(stack);
        String code = share(stack);
        QuizDatabase db = MainApplication.instance;
        db.recreateDatabase();
        // The images are deleted too, so a passing receive proves the files were rebuilt from the
        // download and not left over from makeStack.
        FileUtils.deleteDirectory(new File(context.getFilesDir(), "flashcard_images"));

        // The first receive into the empty database creates the folder "transfer". The second
        // receive finds that name taken and must choose "transfer#1", which the worker also
        // reports in its output key "folder".
        for (String root : new String[]{"transfer", "transfer#1"}) {
            WorkInfo added = receive(code, false);
            assertEquals(6000, added.getOutputData().getInt("result", 0));
            assertEquals(root, added.getOutputData().getString("folder"));
            int folder = db.findFolderUid(0, root);
            int received = db.findSetUid(db.findFolderUid(folder, "Languages"), "Verbs");
            assertEquals(expected, cardsOf(received));
            QuestionSet card = (QuestionSet) db.getQuestions(received, null, false).get(0);
            // The image folder is named after the new stack uid and the new card's correctCount,
            // so the file must follow the received uids.
            assertTrue(new File(context.getFilesDir(), "flashcard_images/images_" + received + "_" + card.correctCount + "/walk.png").exists());
        }

        // A replacing receive of the same code must leave a single stack and no transfer folder,
        // so both earlier copies are gone.
        assertEquals(6000, receive(code, true).getOutputData().getInt("result", 0));
        assertEquals(1, db.getAllSets().size());
        assertEquals(-1, db.findFolderUid(0, "transfer"));
        // Looking the stack up by its original uid works because the replaced content is found
        // under that uid again.
        assertEquals(expected, cardsOf(stack));
        assertTrue(new File(context.getFilesDir(), "flashcard_images/images_" + stack + "_"
                + ((QuestionSet) db.getQuestions(stack, null, false).get(0)).correctCount + "/walk.png").exists());
    }

    /** An add stopped by an image folder left under the new card's name (6016) leaves the database free. */
    @Test
    public void addStoppedByATakenImageFolderLeavesTheDatabaseFree() throws Exception {
        String code = share(makeStack());
        QuizDatabase db = MainApplication.instance;
        db.recreateDatabase();
        // The received stack and its first card get uids 1 and 1, whose image folder is still there.
        new File(context.getFilesDir(), "flashcard_images/images_1_1").mkdirs();
        assertEquals(6016, receive(code, false).getOutputData().getInt("result", 0));
        // The insert runs on its own daemon thread with a 10-second timeout. If the stopped
        // receive had left the database blocked, get throws a TimeoutException instead of hanging,
        // and the daemon flag keeps a stuck thread from holding the JVM open.
        FutureTask<Integer> write = new FutureTask<>(() -> db.insertFolder(0, 0, "After", 0, 0));
        Thread writer = new Thread(write);
        writer.setDaemon(true);
        writer.start();
        assertTrue(write.get(10, TimeUnit.SECONDS) > 0);
    }

    /** An unknown code and, for a free user, a transfer beyond the free limit are refused. */
    @Test
    public void unknownCodeAndFreeLimit() throws Exception {
        // Nothing has been shared yet in this test, so this code is unknown and the worker answers
        // 6022.
        assertEquals(6022, receive("12345", false).getOutputData().getInt("result", 0));
        String code = share(makeStack());
        int filler = MainApplication.instance.insertSet(0, 0, "Filler");
        // makeStack adds 2 cards and the filler adds 47, so 49 cards are stored. Receiving 2 more
        // would give 51, one past the free 50 named in the screen test.
        for (int i = 0; i < 47; i++) {
            MainApplication.instance.addQuestion(1, filler, "q" + i, "a", "q" + i);
        }
        WorkInfo refused = receive(code, false);
        assertEquals(WorkInfo.State.FAILED, refused.getState());
        assertEquals(6006, refused.getOutputData().getInt("result", 0));
        assertEquals(-1, MainApplication.instance.findFolderUid(0, "transfer"));
    }

    /** The selected stack is uploaded; its code is stored with the expiry date. */
    @Test
    public void shareStacksByCode() throws Exception {
        int stack = makeStack();
        // An empty folders array means only the stack itself is selected.
        Data input = new Data.Builder().putInt("root_folder", 0).putIntArray("folders", new int[0])
                .putIntArray("stacks", new int[]{stack}).build();
        WorkManager.getInstance(context).enqueueUniqueWork("work_transfer_upload", ExistingWorkPolicy.REPLACE,
                new OneTimeWorkRequest.Builder(TransferWorkerUploadAsync.class).setInputData(input).build());
        WorkInfo info = await(context, "work_transfer_upload");
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        assertEquals(5000, info.getOutputData().getInt("result", 0));
        String code = prefs.getString("transfer_upload_code", null);
        // The code is passed as the assertion message, so a failure shows what was stored.
        assertTrue(code, code.matches("[0-9]{5}"));
        assertEquals(code, info.getOutputData().getString("code"));
        // The server's data directory holds an images.zip under the code, because makeStack gave
        // the stack an image.
        assertTrue(new File(server.dataDir.toFile(), "transfers/" + code + "/images.zip").exists());
    }
}
