/*
 * Exercises the account screens against a local account server started before each test and
 * stopped after it, using the API client directly both to prepare accounts and to check server
 * state afterwards. Each test reaches StudyooActivity the way the main screen's drawer does, fills
 * forms or taps menu items, and waits for asynchronous server replies with waitFor, which polls
 * while draining the main looper. Outcomes are checked in the activity's result code, the session
 * stored in the "prefs" file, the default preferences, and for account closing the local backups
 * table.
 */
package com.lorvinor.lernkartenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;
import androidx.preference.PreferenceManager;

import app.ui.NoticeDialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.lorvinor.lernkartenapp.activities.MainActivity;
import com.lorvinor.lernkartenapp.activities.StudyooActivity;
import com.lorvinor.lernkartenapp.api.AccountSession;
import com.lorvinor.lernkartenapp.api.ApiClient;
import com.lorvinor.lernkartenapp.api.AuthResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import retrofit2.Response;

/** The account screens, reached from the main screen's drawer, against the server's replacement. */
@RunWith(RobolectricTestRunner.class)
public class StudyooTest extends FreshAppBase {
    /**
     * One server per test, so accounts created in one test do not exist in the next.
     */
    private AccountServerProcess server;
    private Application app;
    private SharedPreferences sessionFile;

    @Before
    public void startServer() throws Exception {
        server = new AccountServerProcess(3600);
        server.serveTheApp();
        app = RuntimeEnvironment.getApplication();
        // AccountSession reads and writes its token and username in this file; a null access token
        // loaded from it means signed out.
        sessionFile = app.getSharedPreferences("prefs", 0);
        // Set before any activity is built, so every screen opened in a test reads consent as
        // given.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("data_protection_consent", true).apply();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Server replies are handled through the main looper, which only runs queued work when
        // idled, so the loop sleeps in 50 ms steps and idles it until the condition holds or 20
        // seconds pass.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // Fails with "timed out" instead of looping forever once the deadline passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** StudyooActivity as the drawer item of the main screen starts it. */
    private static StudyooActivity fromDrawer(int item) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances the main looper's clock by two seconds so anything the main screen scheduled
        // within that time runs before the drawer is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The chosen item and a pending flag are set directly, then the listener's close callback
        // is called, which is where the main screen starts the chosen screen.
        main.currentDrawerSelection = item;
        main.pendingNavigation = true;
        // A new listener is built around the main screen's own drawer layout and toolbar; only its
        // close callback is used.
        new app.handlers.MainDrawerListener(main, new com.balysv.materialmenu.MaterialMenuDrawable(main, 0), main.drawerLayout, main.toolbar).onDrawerClosed(main.drawerLayout);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(StudyooActivity.class.getName(), started.getComponent().getClassName());
        // Built from the exact intent the main screen sent, so its extras decide which fragment
        // shows first.
        StudyooActivity activity = Robolectric.buildActivity(StudyooActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void type(EditText field, String text) {
        field.setText(text);
    }

    private static CharSequence error(TextInputLayout layout) {
        return layout.getError();
    }

    /** The account page's close button, then yes in its confirm dialog. */
    private static void confirmClose(StudyooActivity activity) {
        StudyooActivity.ContentFragment content = (StudyooActivity.ContentFragment) activity.getSupportFragmentManager().findFragmentByTag("tag_fragment_content");
        content.getBinding().buttonCloseAccount.performClick();
        // The confirm dialog is added only when the click's queued work runs on the main looper.
        ShadowLooper.idleMainLooper();
        NoticeDialogFragment confirm = (NoticeDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogReallyRemove");
        ((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** A signed-up user "alice", as the app stores it. */
    private void signedIn() throws Exception {
        // The sign-up goes straight to the server through the API client, not through the screens.
        Response<AuthResponse> signup = ApiClient.create().signUp("alice", "secret1", "alice@example.org", "DE").execute();
        // Storing the server's reply gives the app a valid session without passing through a login
        // screen.
        new AccountSession(sessionFile).save(signup.body());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("studyoo_username", "alice").apply();
    }

    @Test
    public void signUpChecksTheFormAndShowsATakenName() throws Exception {
        // Bob exists on the server before the form is used, so the form can run into the
        // name-taken error.
        assertTrue(ApiClient.create().signUp("bob", "secret1", "bob@example.org", "DE").execute().isSuccessful());
        StudyooActivity activity = fromDrawer(R.id.drawer_signup);
        StudyooActivity.SignupFragment signup = (StudyooActivity.SignupFragment) activity.getSupportFragmentManager().findFragmentByTag("tag_fragment_signup");
        assertTrue(signup.isVisible());
        app.layouts.SignupBinding form = signup.binding;

        form.signupButton.performClick();
        assertEquals(app.getString(R.string.text_signup_username_empty_error), error(form.usernameLayout));
        // Each later click fixes the previous field and breaks the next, so the errors come in
        // turn: bad email format, then a re-entered password that does not match.
        type(form.usernameInput, "bob");
        type(form.emailInput, "not an address");
        form.signupButton.performClick();
        assertEquals(app.getString(R.string.text_signup_email_format_error), error(form.emailLayout));
        type(form.emailInput, "bob@example.org");
        type(form.passwordInput, "secret1");
        type(form.reenterInput, "secret2");
        form.signupButton.performClick();
        assertEquals(app.getString(R.string.text_signup_password_reenter_nomatch_error), error(form.reenterLayout));

        type(form.reenterInput, "secret1");
        form.signupButton.performClick();
        // The taken name is reported by the server, so the test waits for the error text instead
        // of checking right after the click.
        waitFor(() -> app.getString(R.string.text_signup_username_taken_error).equals(String.valueOf(error(form.usernameLayout))));
        // A refused sign-up leaves no access token stored.
        assertNull(AccountSession.load(sessionFile).accessToken);

        type(form.usernameInput, "carol");
        form.signupButton.performClick();
        waitFor(activity::isFinishing);
        // Result code 3 marks a finished sign-up, distinct from 2 after login and 1 after logout
        // in the tests below.
        assertEquals(3, shadowOf(activity).getResultCode());
        assertEquals("carol", AccountSession.load(sessionFile).username);
        // Both the session file and the default preferences receive the new name.
        assertEquals("carol", PreferenceManager.getDefaultSharedPreferences(app).getString("studyoo_username", null));
    }

    @Test
    public void logInWithWrongThenRightPasswordAndResetLink() throws Exception {
        assertTrue(ApiClient.create().signUp("alice", "secret1", "alice@example.org", "DE").execute().isSuccessful());
        StudyooActivity activity = fromDrawer(R.id.drawer_account);
        StudyooActivity.LoginFragment login = (StudyooActivity.LoginFragment) activity.getSupportFragmentManager().findFragmentByTag("tag_fragment_login");
        assertTrue(login.isVisible());

        // Tapping the switch text opens an external https link through ACTION_VIEW rather than
        // changing the screen.
        login.binding.textViewSwitch.performClick();
        Intent reset = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, reset.getAction());
        assertTrue(reset.getDataString().startsWith("https://"));

        type(login.binding.usernameInput, "alice");
        login.binding.loginButton.performClick();
        // The empty password is caught before any request, so the error is there right after the
        // click without waiting.
        assertEquals(app.getString(R.string.text_login_password_empty_error), error(login.binding.passwordLayout));
        type(login.binding.passwordInput, "wrong");
        login.binding.loginButton.performClick();
        // loginInProgress goes back to false once the server's refusal has been handled, and by
        // then the error text is set.
        waitFor(() -> !login.loginInProgress);
        assertEquals(app.getString(R.string.text_login_wrong_credentials_error), error(login.binding.passwordLayout));
        assertNull(AccountSession.load(sessionFile).accessToken);

        type(login.binding.passwordInput, "secret1");
        login.binding.loginButton.performClick();
        waitFor(activity::isFinishing);
        // Result code 2 marks a finished login.
        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals("alice", AccountSession.load(sessionFile).username);
    }

    @Test
    public void accountPageShowsTheUserAndLogsOut() throws Exception {
        signedIn();
        StudyooActivity activity = fromDrawer(R.id.drawer_account);
        StudyooActivity.ContentFragment content = (StudyooActivity.ContentFragment) activity.getSupportFragmentManager().findFragmentByTag("tag_fragment_content");
        assertTrue(content.isVisible());
        // The label joins the prefix string and the stored name with one space.
        assertEquals(app.getString(R.string.studyoo_logged_in_as_prefix) + " alice", content.getBinding().textViewLoggedIn.getText().toString());

        TextView signOut = activity.findViewById(R.id.menu_logout);
        // The sign-out text must reach a contrast ratio above 4.5 against the primary color, the
        // WCAG AA level for normal text.
        assertTrue(ColorUtils.calculateContrast(signOut.getCurrentTextColor(), activity.getColor(R.color.colorPrimary)) > 4.5);
        // clickMenuItem returns whether the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_logout));
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        assertNull(AccountSession.load(sessionFile).accessToken);
        // Logout clears the username preference as well as the token.
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("studyoo_username", null));
    }

    @Test
    public void closeAccountAfterConfirmDropsSessionAndCloudRows() throws Exception {
        signedIn();
        // c1 exists only in the cloud, c2 both locally and in the cloud; closing the account must
        // delete the first and keep the second as local only.
        ContentValues cloudOnly = new ContentValues();
        cloudOnly.put("uid", "c1");
        cloudOnly.put("is_local", 0);
        cloudOnly.put("is_cloud", 1);
        MainApplication.instance.database.insert("backups", null, cloudOnly);
        ContentValues both = new ContentValues();
        both.put("uid", "c2");
        both.put("is_local", 1);
        both.put("is_cloud", 1);
        MainApplication.instance.database.insert("backups", null, both);
        // Wi-Fi capabilities on the active network give the screen a connection, the condition the
        // offline test removes.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);

        StudyooActivity activity = fromDrawer(R.id.drawer_account);
        confirmClose(activity);
        // Deletion runs against the server, so the test waits until the success dialog has been
        // added.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("DialogSuccessRemove") != null);

        assertNull(AccountSession.load(sessionFile).accessToken);
        assertNull(MainApplication.instance.getBackup("c1"));
        // c2 survives with its cloud flag cleared.
        assertFalse(MainApplication.instance.getBackup("c2").isCloud());
        // The server answers 401 to the old credentials, so the account is gone there too.
        assertEquals(401, ApiClient.create().login("alice", "secret1", "DE").execute().code());
        NoticeDialogFragment done = (NoticeDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogSuccessRemove");
        // Calls the success dialog's positive-button handler directly, which finishes the
        // activity.
        activity.onDialogPositiveClick(done);
        assertTrue(activity.isFinishing());
    }

    /** Closing needs a network: offline, only the no-internet dialog shows and the account stays. */
    @Test
    public void closeAccountOfflineSendsNothing() throws Exception {
        signedIn();
        // With no active network info the screen sees no connection.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        StudyooActivity activity = fromDrawer(R.id.drawer_account);
        confirmClose(activity);
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("DialogErrorNoInternet"));
        // No deletion was started, and the server still accepts the password below.
        assertFalse(activity.deleteInProgress);
        assertNotNull(AccountSession.load(sessionFile).accessToken);
        assertTrue(ApiClient.create().login("alice", "secret1", "DE").execute().isSuccessful());
    }
}
