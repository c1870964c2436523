/*
 * Drives the share and receive screens under Robolectric against a local account server process,
 * checking only what the screens show and return. Setup starts the server and a fresh WorkManager,
 * and teardown stops the server and recreates the database so each test starts empty. The first
 * test uploads a one-card stack, reads the five-digit code from the screen, then enters it on the
 * download screen of a recreated database and expects the stack under a "transfer" folder. The
 * second test receives a stack that pushes the card count past the free limit and follows the
 * upgrade dialog's positive button to result code 6007.
 */
package com.lorvinor.lernkartenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.work.WorkManager;

import app.ui.NoticeDialogFragment;
import database.QuizDatabase;

import com.lorvinor.lernkartenapp.activities.TransferDownloadActivity;
import com.lorvinor.lernkartenapp.activities.TransferUploadActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

/** Sharing and receiving by code through the screens, started as the main screen starts them. */
@RunWith(RobolectricTestRunner.class)
public class TransferScreenTest extends FreshAppBase {
    private AccountServerProcess server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new AccountServerProcess(3600);
        context = RuntimeEnvironment.getApplication();
        server.serveTheApp();
        freshWorkManager(context);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        MainApplication.instance.recreateDatabase();
    }

    /**
     * Polls the condition every 50 ms and idles the main looper between polls, so work the screens
     * post to the main thread gets run while the transfer proceeds. It gives up with an
     * AssertionError after 30 seconds instead of hanging the test run.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    @Test
    public void shareThenReceiveThroughTheScreens() throws Exception {
        QuizDatabase db = MainApplication.instance;
        int folder = db.insertFolder(0, 0, "Languages", 0, 0);
        int stack = db.insertSet(0, folder, "Verbs");
        db.addQuestion(1, stack, "gehen", "to go", "gehen");
        db.updateSetCount(stack);
        Intent share = new Intent(context, TransferUploadActivity.class)
                .putExtra("FOLDERS", new ArrayList<>(Arrays.asList(folder)))
                .putExtra("STACKS", new ArrayList<>(Arrays.asList(stack)))
                .putExtra("ROOT_FOLDER", 0);
        ActivityController<TransferUploadActivity> up = Robolectric.buildActivity(TransferUploadActivity.class, share).setup();
        TextView codeView = up.get().findViewById(R.id.text_view_upload_code);
        // Before any upload the code view shows the placeholder "00000", and the waits below treat
        // any other text as a finished upload.
        assertEquals("00000", codeView.getText().toString());
        up.get().findViewById(R.id.button_upload).performClick();
        idleUntil(() -> !codeView.getText().toString().equals("00000"));
        String code = codeView.getText().toString();
        assertTrue(code.matches("[0-9]{5}"));
        // The valid-until text must contain the same code, so the test also checks that this
        // second view was filled from the upload's result.
        assertTrue(((TextView) up.get().findViewById(R.id.text_view_upload_valid_until)).getText().toString().contains(code));

        // The download then lands in a recreated database rather than beside the stack that was
        // just shared.
        db.recreateDatabase();
        ActivityController<TransferDownloadActivity> down = Robolectric.buildActivity(TransferDownloadActivity.class).setup();
        ((EditText) down.get().findViewById(R.id.edittext_code)).setText(code);
        down.get().findViewById(R.id.button_download).performClick();
        // The download screen finishes itself once the receive is done, which is why finishing is
        // the signal to stop waiting.
        idleUntil(() -> down.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(down.get()).getResultCode());
        assertEquals("transfer", shadowOf(down.get()).getResultIntent().getStringExtra("folder"));
        // The received stack is looked up as transfer, then Languages, then Verbs, and a uid above
        // zero means it was found; a folder that is missing gives -1, as the other transfer tests
        // show.
        assertTrue(db.findSetUid(db.findFolderUid(db.findFolderUid(0, "transfer"), "Languages"), "Verbs") > 0);
    }

    @Test
    public void limitShowsUpgradeDialog() throws Exception {
        QuizDatabase db = MainApplication.instance;
        int stack = db.insertSet(0, 0, "Many");
        for (int i = 0; i < 30; i++) db.addQuestion(1, stack, "q" + i, "a", "q" + i);
        db.updateSetCount(stack);
        // No FOLDERS, STACKS or ROOT_FOLDER extras are given here, unlike the first test.
        ActivityController<TransferUploadActivity> up = Robolectric.buildActivity(TransferUploadActivity.class,
                new Intent(context, TransferUploadActivity.class)).setup();
        TextView codeView = up.get().findViewById(R.id.text_view_upload_code);
        up.get().findViewById(R.id.button_upload).performClick();
        idleUntil(() -> !codeView.getText().toString().equals("00000"));
        // 30 cards stored and 30 to come: more than the free 50.
        ActivityController<TransferDownloadActivity> down = Robolectric.buildActivity(TransferDownloadActivity.class).setup();
        ((EditText) down.get().findViewById(R.id.edittext_code)).setText(codeView.getText());
        down.get().findViewById(R.id.button_download).performClick();
        // The refusal shows up as a dialog fragment with this tag, not as a finished activity, so
        // the wait is on the fragment manager.
        idleUntil(() -> down.get().getSupportFragmentManager().findFragmentByTag("DialogUpgradeFromTransfer") != null);
        NoticeDialogFragment dialog = (NoticeDialogFragment) down.get().getSupportFragmentManager().findFragmentByTag("DialogUpgradeFromTransfer");
        // Calls the activity's listener method directly with the found dialog instead of clicking
        // a button in it.
        down.get().onDialogPositiveClick(dialog);
        assertEquals(6007, shadowOf(down.get()).getResultCode());
    }
}
