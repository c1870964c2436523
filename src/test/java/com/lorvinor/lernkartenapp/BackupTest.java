package com.lorvinor.lernkartenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.flashcard.Answer;
import app.ui.NoticeDialogFragment;
import com.lorvinor.lernkartenapp.activities.BackupActivity;
import app.flashcard.Deck;
import app.flashcard.Folder;
import app.flashcard.PlayableMedia;
import app.flashcard.QuestionSet;
import com.lorvinor.lernkartenapp.backup_manager.BackupWorkerCreateAsync;
import com.lorvinor.lernkartenapp.backup_manager.BackupWorkerRestoreAsync;
import com.lorvinor.lernkartenapp.backup_manager.BackupWorkerSaveAsync;
import database.QuizDatabase;
import com.lorvinor.lernkartenapp.activities.MainActivity;
import com.lorvinor.lernkartenapp.api.AccountSession;
import com.lorvinor.lernkartenapp.api.ApiClient;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Backups to and from files, run by WorkManager as the backup screen enqueues them. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest extends FreshAppBase {
    /**
     * With ExistingWorkPolicy.REPLACE, enqueueing under this name replaces any earlier unfinished
     * work of the same name, so each run() waits on its own request.
     */
    static final String WORK = "work_backup_create_restore_save";

    /** The document provider behind a picker's answer: the size of a file under the app's files dir. */
    public static class Documents extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        /**
         * Answers the metadata query a picked Uri gets: its last segment as the display name and
         * the current length of the matching file as the size. Projection and selection are
         * ignored.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{uri.getLastPathSegment(), file(uri).length()});
            return cursor;
        }

        /**
         * Every document claims to be a zip. insert, delete and update do nothing, because reading
         * and writing go through the streams registered in document().
         */
        @Override public String getType(Uri uri) { return "application/zip"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Maps a document Uri to a file of the same name directly under the app's files dir; nested
     * paths are not used.
     */
    static File file(Uri uri) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), uri.getLastPathSegment());
    }

    Context app;
    QuizDatabase db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = MainApplication.instance;
        // Recreating first means no rows from an earlier test class are left over.
        db.recreateDatabase();
        Robolectric.setupContentProvider(Documents.class, "test.documents");
        freshWorkManager(app);
    }

    @After
    public void tearDown() throws Exception {
        // The database outlives the test's application: leave it empty for the next test class.
        db.recreateDatabase();
        // Only the cloud tests start the server; the others leave this field null.
        if (server != null) {
            server.stop();
        }
    }

    /** The account server's replacement, for the tests of cloud backups. */
    AccountServerProcess server;

    /** A picked document: a content Uri whose streams read and write a real file. */
    Uri document(String name) {
        // The Uri's authority is the one the Documents provider is registered under in setUp.
        Uri uri = Uri.parse("content://test.documents/" + name);
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        // Both suppliers open the file anew on each call, so a worker that writes and a later
        // worker that reads share the same bytes. A missing file surfaces as
        // IllegalStateException, because the supplier can't throw checked exceptions.
        resolver.registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file(uri));
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        resolver.registerOutputStreamSupplier(uri, () -> {
            try {
                return new FileOutputStream(file(uri));
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return uri;
    }

    /** Enqueues a backup worker the way BackupActivityResultHandler does and waits for its end. */
    WorkInfo run(Class<? extends androidx.work.ListenableWorker> worker, String tag, Uri uri) throws Exception {
        // The worker reads the target or source document from the "uri" string in its input data.
        return run(worker, tag, new Data.Builder().putString("uri", uri.toString()).build());
    }

    WorkInfo run(Class<? extends androidx.work.ListenableWorker> worker, String tag, Data input) throws Exception {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(worker).addTag(tag).setInputData(input).build();
        WorkManager wm = WorkManager.getInstance(app);
        wm.enqueueUniqueWork(WORK, ExistingWorkPolicy.REPLACE, request);
        // Polls up to 600 times with 20 ms sleeps. Idling the main looper between checks lets
        // WorkManager's main-thread callbacks run.
        for (int i = 0; i < 600; i++) {
            ShadowLooper.idleMainLooper();
            WorkInfo info = wm.getWorkInfoById(request.getId()).get();
            // SUCCEEDED, FAILED and CANCELLED all count as finished, so a failing worker also
            // returns its info. The tests read its result code from the output data, with 999 as
            // the default when none was set.
            if (info != null && info.getState().isFinished()) {
                return info;
            }
            Thread.sleep(20);
        }
        // fail throws, so the return after it is never reached.
        fail("work did not finish: " + wm.getWorkInfoById(request.getId()).get());
        return null;
    }

    /** A folder tree with a text card holding an image and a multiple-choice card. */
    void fillDatabase() throws IOException {
        // Folder 8 sits inside folder 7, and deck 42 sits in folder 8. The deck holds card 100 and
        // a choice card whose answers hang off the id insertQuestion returns.
        db.insertFolder(7, 0, "Languages", 0, 0);
        db.insertFolder(8, 7, "French", 1, 2);
        db.insertSet(42, 8, "Verbs");
        db.insertQuestion(100, "<b>être</b>", "être", "to be", 1, 42, 0);
        // Answer type 5 is a select-one card. Its two answers are stored under the returned id,
        // one marked correct.
        int mc = db.insertQuestion(101, "avoir?", "avoir?", "", 5, 42, 1);
        db.insertMcAnswer(String.valueOf(mc), "to have", "1", "0");
        db.insertMcAnswer(String.valueOf(mc), "to go", "0", "1");
        // The media row ties pic.jpg to deck 42 and card 100. The file is written under
        // flashcard_images/images_42_100, the folder the restore checks are later run against.
        db.insertMedia(new PlayableMedia(42, 100, 0, 1, 0, 1, "pic.jpg"));
        File image = new File(app.getFilesDir(), "flashcard_images/images_42_100/pic.jpg");
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Four bytes are enough, since later checks look only at whether the file exists.
            out.write("JPEG".getBytes(StandardCharsets.UTF_8));
        }
    }

    static List<String> entries(File zip) throws IOException {
        List<String> names = new ArrayList<>();
        try (ZipFile file = new ZipFile(zip)) {
            for (ZipEntry e : Collections.list(file.entries())) {
                names.add(e.getName());
            }
        }
        // Sorting keeps the assertions independent of the order in which the writer added entries.
        Collections.sort(names);
        return names;
    }

    /** A listed on-device backup as older versions left it: <uid>_xml.zip and <uid>_images.zip. */
    void listedBackup() throws Exception {
        // Makes a real backup first, then splits it into the on-device layout: its flashcards.xml
        // is zipped alone into b1_xml.zip and its media.zip is copied as b1_images.zip.
        fillDatabase();
        run(BackupWorkerCreateAsync.class, "worker_create", document("source.zip"));
        File backups = new File(app.getFilesDir(), "backups");
        try (ZipFile source = new ZipFile(new File(app.getFilesDir(), "source.zip"));
             java.util.zip.ZipOutputStream xml = new java.util.zip.ZipOutputStream(new FileOutputStream(new File(backups, "b1_xml.zip")))) {
            xml.putNextEntry(new ZipEntry("flashcards.xml"));
            source.getInputStream(source.getEntry("flashcards.xml")).transferTo(xml);
            xml.closeEntry();
            java.nio.file.Files.copy(source.getInputStream(source.getEntry("media.zip")), new File(backups, "b1_images.zip").toPath());
        }
        // This table row is what lists b1 on the screen. Its counts match fillDatabase: 2 cards, 1
        // stack and 2 folders.
        ContentValues row = new ContentValues();
        row.put("uid", "b1");
        row.put("name", "old");
        row.put("flashcards", 2);
        row.put("stacks", 1);
        row.put("folders", 2);
        row.put("is_local", 1);
        row.put("is_cloud", 0);
        db.database.insert("backups", null, row);
    }

    @Test
    public void createThenRestoreRoundTripsFoldersCardsAnswersAndImages() throws Exception {
        fillDatabase();
        // A full create ends with result 1000 and three entries: flashcards.xml, media.zip and
        // meta.xml.
        WorkInfo created = run(BackupWorkerCreateAsync.class, "worker_create", document("backup.zip"));
        assertEquals(WorkInfo.State.SUCCEEDED, created.getState());
        assertEquals(1000, created.getOutputData().getInt("result", 999));
        File backup = new File(app.getFilesDir(), "backup.zip");
        assertEquals(List.of("flashcards.xml", "media.zip", "meta.xml"), entries(backup));

        // Wipe and change everything, then restore.
        db.recreateDatabase();
        // Folder 9 is data the restore must replace: afterwards only folders 7 and 8 remain.
        db.insertFolder(9, 0, "Other", 0, 0);
        File images = new File(app.getFilesDir(), "flashcard_images");
        // The images are deleted so the restore has to write them back from media.zip.
        kotlin.io.FilesKt.deleteRecursively(images);
        WorkInfo restored = run(BackupWorkerRestoreAsync.class, "worker_restore", document("backup.zip"));
        assertEquals(2000, restored.getOutputData().getInt("result", 999));
        assertEquals(WorkInfo.State.SUCCEEDED, restored.getState());

        List<String> folders = new ArrayList<>();
        for (Folder f : (ArrayList<Folder>) db.getAllFolders()) {
            folders.add(f.uid + ":" + f.parentId + ":" + f.name);
        }
        Collections.sort(folders);
        assertEquals(List.of("7:0:Languages", "8:7:French"), folders);
        Deck deck = db.getSetByUid(42);
        assertEquals("Verbs", deck.name);
        assertEquals(8, deck.progress);
        List<QuestionSet> cards = db.getQuestions(42, null, false);
        assertEquals(2, cards.size());
        // The cards come back in no fixed order. The text card is picked out by correctCount 100,
        // and the other card's correctCount is the key of its answers.
        QuestionSet text = cards.get(0).correctCount == 100 ? cards.get(0) : cards.get(1);
        QuestionSet choice = text == cards.get(0) ? cards.get(1) : cards.get(0);
        assertEquals("<b>être</b>", text.question);
        assertEquals("to be", text.hint);
        List<String> answers = new ArrayList<>();
        for (Answer a : (ArrayList<Answer>) db.getMcAnswers(choice.correctCount)) {
            answers.add(a.text + "=" + a.correct);
        }
        Collections.sort(answers);
        assertEquals(List.of("to go=false", "to have=true"), answers);
        // The stack keeps its uid, so the restored image still belongs to its card.
        ArrayList<PlayableMedia> media = db.getQuestionMedia(42, 100);
        assertEquals(1, media.size());
        assertEquals("pic.jpg", media.get(0).filename);
        assertTrue(new File(images, "images_42_100/pic.jpg").isFile());
    }

    @Test
    public void createOfEmptyDatabaseAndRestoreOfBrokenZipReportTheirCodes() throws Exception {
        // The create runs on the empty database left by setUp, so it has nothing to write.
        WorkInfo created = run(BackupWorkerCreateAsync.class, "worker_create", document("empty.zip"));
        assertEquals(WorkInfo.State.FAILED, created.getState());
        assertEquals(1002, created.getOutputData().getInt("result", 999));

        fillDatabase();
        // Plain text under a .zip name can't be opened. The restore must end with 2005 and leave
        // the data filled just before untouched.
        File broken = new File(app.getFilesDir(), "broken.zip");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a zip".getBytes(StandardCharsets.UTF_8));
        }
        WorkInfo restored = run(BackupWorkerRestoreAsync.class, "worker_restore", document("broken.zip"));
        assertEquals(WorkInfo.State.FAILED, restored.getState());
        assertEquals(2005, restored.getOutputData().getInt("result", 999));
        // The data is left as it was.
        assertEquals(2, db.countQuestions());
        assertFalse(db.getAllFolders().isEmpty());
    }

    @Test
    public void saveOfListedLocalBackupWritesARestorableFile() throws Exception {
        // After this call, b1 is in the backups table and both of its zips are in files/backups.
        listedBackup();
        File backups = new File(app.getFilesDir(), "backups");

        // The save gets the listed backup's uid besides the target Uri and returns that uid in its
        // output.
        WorkInfo saved = run(BackupWorkerSaveAsync.class, "worker_save",
                new Data.Builder().putString("uri", document("saved.zip").toString()).putString("uid", "b1").build());
        assertEquals(3000, saved.getOutputData().getInt("result", 999));
        assertEquals("b1", saved.getOutputData().getString("uid"));
        assertEquals(List.of("flashcards.xml", "media.zip", "meta.xml"), entries(new File(app.getFilesDir(), "saved.zip")));

        db.recreateDatabase();
        kotlin.io.FilesKt.deleteRecursively(new File(app.getFilesDir(), "flashcard_images"));
        // Restoring the saved file brings back both cards and the image, so the saved file is a
        // complete backup.
        assertEquals(2000, run(BackupWorkerRestoreAsync.class, "worker_restore", document("saved.zip")).getOutputData().getInt("result", 999));
        assertEquals(2, db.countQuestions());
        assertTrue(new File(app.getFilesDir(), "flashcard_images/images_42_100/pic.jpg").isFile());

        // A listed backup without images still gets its meta.xml, so it can be restored.
        new File(backups, "b1_images.zip").delete();
        // Without b1_images.zip the saved file has no media.zip entry, only the xml and meta.xml.
        run(BackupWorkerSaveAsync.class, "worker_save",
                new Data.Builder().putString("uri", document("plain.zip").toString()).putString("uid", "b1").build());
        assertEquals(List.of("flashcards.xml", "meta.xml"), entries(new File(app.getFilesDir(), "plain.zip")));

        // An unknown uid fails with 3023.
        WorkInfo unknown = run(BackupWorkerSaveAsync.class, "worker_save",
                new Data.Builder().putString("uri", document("x.zip").toString()).putString("uid", "nope").build());
        assertEquals(3023, unknown.getOutputData().getInt("result", 999));
    }

    /** Waits until cond holds, running the main looper: WorkManager's LiveData and the list load end there. */
    static void waitFor(java.util.function.BooleanSupplier cond) throws InterruptedException {
        // Runs at most 600 rounds of 20 ms. The final assert fails the test if the condition still
        // doesn't hold.
        for (int i = 0; i < 600 && !cond.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(cond.getAsBoolean());
    }

    /** The backup screen as the drawer starts it, its list loaded. */
    BackupActivity screen() throws InterruptedException {
        // The wait for a non-null presenter is how the test knows the list has loaded after setup.
        BackupActivity a = Robolectric.buildActivity(BackupActivity.class, new Intent(app, BackupActivity.class)).setup().get();
        waitFor(() -> a.presenter != null);
        return a;
    }

    /**
     * Idles first so a dialog shown by a posted step is attached, finds it by tag and clicks the
     * given button, then idles again so the click's work runs.
     */
    static void answer(BackupActivity a, String tag, int button) {
        ShadowLooper.idleMainLooper();
        NoticeDialogFragment dialog = (NoticeDialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Answers the document picker the screen has just started with uri. */
    static void pick(BackupActivity a, String action, Uri uri) {
        // Checks that the screen asked for the expected picker action, then hands the result back
        // as if the user had picked uri.
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(action, picker.getAction());
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void screenCreatesABackupThenRestoresItAndReturnsOk() throws Exception {
        fillDatabase();
        BackupActivity a = screen();
        a.findViewById(R.id.button_backup_create).performClick();
        // The suggested file name is six digits and then a number, as in backup_123456_7.zip.
        assertTrue(shadowOf(a).peekNextStartedActivity().getStringExtra(Intent.EXTRA_TITLE).matches("backup_\\d{6}_\\d+\\.zip"));
        pick(a, Intent.ACTION_CREATE_DOCUMENT, document("screen.zip"));
        // The cancel button shows while the create runs. The wait ends when the create button is
        // back, after which the task has returned to DEFAULT_TASK.
        assertEquals(View.VISIBLE, a.findViewById(R.id.button_backup_cancel).getVisibility());
        waitFor(() -> a.findViewById(R.id.button_backup_create).getVisibility() == View.VISIBLE);
        assertEquals(BackupActivity.DEFAULT_TASK, a.getCurrentTask());
        assertEquals(List.of("flashcards.xml", "media.zip", "meta.xml"), entries(new File(app.getFilesDir(), "screen.zip")));

        db.recreateDatabase();
        a.findViewById(R.id.button_backup_restore).performClick();
        // A restore asks for confirmation before it opens the picker.
        answer(a, "DialogRestoreWarning", AlertDialog.BUTTON_POSITIVE);
        pick(a, Intent.ACTION_GET_CONTENT, document("screen.zip"));
        // After a successful restore the screen finishes with RESULT_OK.
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(2, db.countQuestions());
    }

    @Test
    public void screenListsSavesAndRemovesALocalBackup() throws Exception {
        listedBackup();
        BackupActivity a = screen();
        RecyclerView list = a.findViewById(R.id.recycler_view_backups);
        // The list has no window to lay it out, so it is measured and laid out at 480 by 800 by
        // hand to create its rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        // The row header shows the name stored in the backups table.
        assertEquals("old", ((TextView) row.findViewById(R.id.text_view_list_view_stacks_item_header)).getText().toString());

        row.findViewById(R.id.image_button_backup_save).performClick();
        answer(a, "DialogSave", AlertDialog.BUTTON_POSITIVE);
        pick(a, Intent.ACTION_CREATE_DOCUMENT, document("saved.zip"));
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("DialogRemoveAfterSave") != null);
        assertEquals(List.of("flashcards.xml", "media.zip", "meta.xml"), entries(new File(app.getFilesDir(), "saved.zip")));
        // Declining the offer to remove after saving keeps b1 in the list.
        answer(a, "DialogRemoveAfterSave", AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, list.getAdapter().getItemCount());

        row.findViewById(R.id.image_button_backup_remove).performClick();
        // Confirming the removal drops the row, the table entry and both files under
        // files/backups.
        answer(a, "DialogRemove", AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(null, db.getBackup("b1"));
        assertFalse(new File(app.getFilesDir(), "backups/b1_xml.zip").exists());
        assertFalse(new File(app.getFilesDir(), "backups/b1_images.zip").exists());
    }

    @Test
    public void screenCancelsARunningTaskAndTogglesTheNotice() throws Exception {
        BackupActivity a = screen();
        View body = a.findViewById(R.id.backup_notice_body);
        // Clicking the notice header toggles its body between VISIBLE and GONE.
        a.findViewById(R.id.backup_notice).performClick();
        assertEquals(View.VISIBLE, body.getVisibility());
        a.findViewById(R.id.backup_notice).performClick();
        assertEquals(View.GONE, body.getVisibility());

        a.findViewById(R.id.button_backup_create).performClick();
        pick(a, Intent.ACTION_CREATE_DOCUMENT, document("cancelled.zip"));
        // Cancelling right after the pick hides the cancel button, shows create again and resets
        // the current task.
        a.findViewById(R.id.button_backup_cancel).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.button_backup_cancel).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.button_backup_create).getVisibility());
        assertEquals(BackupActivity.DEFAULT_TASK, a.getCurrentTask());
    }

    /** Starts the server's replacement and signs up "alice", saving her session as the app does. */
    AccountSession signedIn(long accessTokenSeconds) throws Exception {
        // The server is started and the app pointed at it before any client is created.
        server = new AccountServerProcess(accessTokenSeconds);
        server.serveTheApp();
        // The session is loaded from the app's preferences and saved with the sign-up response, as
        // after a real sign-up.
        AccountSession session = AccountSession.load(app);
        session.save(ApiClient.create().signUp("alice", "secret1", "alice@example.org", "DE").execute().body());
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // WorkManager runs work that needs a network only on a validated one.
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The capabilities are applied to the active network, which is the one the network
        // constraint is judged on.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        return session;
    }

    /**
     * Builds an in-memory zip with a single entry. Closing the stream writes the central directory
     * before the bytes are taken.
     */
    static byte[] zipOf(String name, byte[] content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(name));
            out.write(content);
        }
        return bytes.toByteArray();
    }

    static byte[] flashcardsXml(String uid) {
        // A minimal flashcards.xml with one stack named after the uid, so a saved file can be
        // matched to its source.
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><flashcardapp><stack_with_flashcards><stack><uid>1</uid>"
                + "<uid_folder>0</uid_folder><name>" + uid + "</name></stack></stack_with_flashcards></flashcardapp>").getBytes(StandardCharsets.UTF_8);
    }

    /** Places a backup for alice on the server as its README says: <uid>.zip holding <uid>_xml.zip and <uid>_images.zip. */
    Path serverBackup(String uid, String name) throws IOException {
        // Writes directly into the server's data directory: users/<name>/backups/<uid>.zip, plus a
        // .properties file with the display name and card count.
        Path dir = Files.createDirectories(server.dataDir.resolve("users/alice/backups"));
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(dir.resolve(uid + ".zip")))) {
            out.putNextEntry(new ZipEntry(uid + "_xml.zip"));
            out.write(zipOf("flashcards.xml", flashcardsXml(uid)));
            out.putNextEntry(new ZipEntry(uid + "_images.zip"));
            // The image's bytes are the uid, so each backup's media can be told apart byte for
            // byte.
            out.write(zipOf("flashcard_images/images_1_1/" + uid + ".jpg", uid.getBytes(StandardCharsets.UTF_8)));
        }
        Files.writeString(dir.resolve(uid + ".properties"), "backup_name=" + name + "\nflashcard_count=1\n");
        return dir.resolve(uid + ".zip");
    }

    /** The backup screen as the main screen's drawer opens it. */
    BackupActivity fromDrawer() {
        // Sets up the main screen and runs its looper for two seconds so its startup work ends
        // before the drawer is used.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        main.currentDrawerSelection = R.id.drawer_backup;
        main.pendingNavigation = true;
        // Closing the drawer while drawer_backup is selected and navigation is pending starts
        // BackupActivity. The intent it started is then used to build the screen.
        new app.handlers.MainDrawerListener(main, new com.balysv.materialmenu.MaterialMenuDrawable(main, 0), main.drawerLayout, main.toolbar).onDrawerClosed(main.drawerLayout);
        return Robolectric.buildActivity(BackupActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The list's row of the backup uid, laid out. */
    static View row(BackupActivity a, String uid) {
        RecyclerView list = a.findViewById(R.id.recycler_view_backups);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are matched by the uid kept as the save button's tag, because row order isn't
            // fixed.
            if (uid.equals(list.getChildAt(i).findViewById(R.id.image_button_backup_save).getTag())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + uid);
    }

    static byte[] entry(File zip, String name) throws IOException {
        try (ZipFile file = new ZipFile(zip)) {
            return file.getInputStream(file.getEntry(name)).readAllBytes();
        }
    }

    /** A signed-in user's server backups are listed beside the local one, one is saved to a file, the other removed. */
    @Test
    public void screenListsSavesAndRemovesServerBackups() throws Exception {
        // Access tokens live an hour here, so no refresh happens during this test.
        signedIn(3600);
        Path first = serverBackup("s1", "first");
        Path second = serverBackup("s2", "second");
        // A local row beside the two server backups makes three list items.
        ContentValues local = new ContentValues();
        local.put("uid", "b1");
        local.put("name", "old");
        local.put("is_local", 1);
        local.put("is_cloud", 0);
        db.database.insert("backups", null, local);

        BackupActivity a = fromDrawer();
        // Once the list has loaded, the server's backups are also rows in the table, marked as
        // cloud.
        waitFor(() -> a.presenter != null && a.presenter.getItemCount() == 3);
        assertEquals("first", ((TextView) row(a, "s1").findViewById(R.id.text_view_list_view_stacks_item_header)).getText().toString());
        assertTrue(db.getBackup("s2").isCloud());

        row(a, "s1").findViewById(R.id.image_button_backup_save).performClick();
        answer(a, "DialogSave", AlertDialog.BUTTON_POSITIVE);
        pick(a, Intent.ACTION_CREATE_DOCUMENT, document("cloud.zip"));
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("DialogRemoveAfterSave") != null);
        File saved = new File(app.getFilesDir(), "cloud.zip");
        assertEquals(List.of("flashcards.xml", "media.zip", "meta.xml"), entries(saved));
        // The saved flashcards.xml equals the entry inside the server's xml zip, and media.zip is
        // the server's s1_images.zip byte for byte.
        assertEquals(new String(flashcardsXml("s1"), StandardCharsets.UTF_8), new String(entry(saved, "flashcards.xml"), StandardCharsets.UTF_8));
        assertTrue(java.util.Arrays.equals(entry(first.toFile(), "s1_images.zip"), entry(saved, "media.zip")));
        answer(a, "DialogRemoveAfterSave", AlertDialog.BUTTON_NEGATIVE);

        row(a, "s2").findViewById(R.id.image_button_backup_remove).performClick();
        answer(a, "DialogRemove", AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> a.presenter.getItemCount() == 2);
        // Removing a cloud backup deletes its zip on the server and its table row, while s1 stays
        // a cloud row.
        assertFalse(Files.exists(second));
        assertEquals(null, db.getBackup("s2"));
        assertTrue(db.getBackup("s1").isCloud());

        // With the server gone, a save ends in the error dialog instead of a crashed worker.
        server.stop();
        row(a, "s1").findViewById(R.id.image_button_backup_save).performClick();
        answer(a, "DialogSave", AlertDialog.BUTTON_POSITIVE);
        pick(a, Intent.ACTION_CREATE_DOCUMENT, document("offline.zip"));
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("DialogErrorSave") != null);
    }

    /**
     * An expired access token is renewed through the refresh token; when the refresh fails, the
     * session is logged out with the unauthenticated dialog, and a later removal without tokens
     * shows that dialog without asking the server.
     */
    @Test
    public void expiredSessionIsRenewedOrLoggedOut() throws Exception {
        // Access tokens expire after one second, and the 1.5 s sleep makes the first one stale
        // before the screen opens.
        AccountSession session = signedIn(1);
        Path backup = serverBackup("s1", "first");
        String expired = session.accessToken;
        Thread.sleep(1500);
        BackupActivity a = fromDrawer();
        waitFor(() -> a.presenter != null && a.presenter.getItemCount() == 1);
        AccountSession renewed = AccountSession.load(app);
        // Opening the screen renewed the token and saved the new one.
        assertTrue(renewed.accessToken != null && !renewed.accessToken.equals(expired));

        // Keeps the current access token but pairs it with a refresh token the server doesn't
        // know, so once the access token expires every refresh fails.
        com.lorvinor.lernkartenapp.api.AuthResponse revoked = new com.lorvinor.lernkartenapp.api.AuthResponse(renewed.accessToken, "revoked", "alice", 1);
        renewed.save(revoked);
        Thread.sleep(1500);
        // The list's sync logs the session out when its refresh fails ...
        fromDrawer();
        // The second screen is opened only for its list sync. This waits until that sync's failed
        // refresh has cleared the stored access token.
        waitFor(() -> AccountSession.load(app).accessToken == null);
        // ... and so does a removal, with the unauthenticated dialog.
        renewed.save(revoked);
        // The stale session was saved again, so the removal has tokens to try. Its refresh fails,
        // the session is cleared and the server's file is kept.
        row(a, "s1").findViewById(R.id.image_button_backup_remove).performClick();
        answer(a, "DialogRemove", AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("DialogErrorRemove") != null);
        assertEquals(null, AccountSession.load(app).accessToken);
        assertTrue(Files.exists(backup));

        // With no tokens left, the removal stops before any server call, shows
        // DialogRemoveUnauthenticated and keeps the row.
        row(a, "s1").findViewById(R.id.image_button_backup_remove).performClick();
        answer(a, "DialogRemove", AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("DialogRemoveUnauthenticated") != null);
        assertEquals(1, a.presenter.getItemCount());
    }
}
