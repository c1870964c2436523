/*
 * Runs the app's Retrofit client against a stub account server that is started before each test
 * and stopped after it. The server's access tokens last one second, so each 1.5 s sleep turns the
 * stored token stale. The server URL is written into the default preferences before any client is
 * built, and the session lives in the app context's "prefs" file. error() decodes a failed
 * response's body with the client's own ErrorResponse converter.
 */
package com.lorvinor.lernkartenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.lorvinor.lernkartenapp.api.AccountSession;
import com.lorvinor.lernkartenapp.api.ApiClient;
import com.lorvinor.lernkartenapp.api.ApiService;
import com.lorvinor.lernkartenapp.api.AuthResponse;
import com.lorvinor.lernkartenapp.api.ErrorResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.annotation.Annotation;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import retrofit2.Response;

/** The account service's client against the server's replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends FreshAppBase {
    private AccountServerProcess server;
    private SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        // One-second access tokens: every sleep below outlasts them.
        server = new AccountServerProcess(1);
        prefs = MainApplication.instance.context.getSharedPreferences("prefs", 0);
        server.serveTheApp();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    private static String error(Response<?> response) throws Exception {
        ErrorResponse body = (ErrorResponse) ApiClient.retrofit
                .responseBodyConverter(ErrorResponse.class, new Annotation[0]).convert(response.errorBody());
        return body.error;
    }

    /** An expired access token is renewed through refresh; a session whose refresh fails stays out. */
    @Test
    public void expiredAccessTokenIsRenewed() throws Exception {
        Response<AuthResponse> signup = ApiClient.create().signUp("alice", "secret1", "alice@example.org", "DE").execute();
        assertTrue(signup.isSuccessful());
        AccountSession session = new AccountSession(prefs);
        session.save(signup.body());
        String firstAccess = session.accessToken;
        // Waits past the token lifetime, so the next call starts with an expired access token.
        Thread.sleep(1500);

        ApiService service = ApiClient.getService(AccountSession.load(MainApplication.instance.context));
        // runBlocking drives the suspend call from Java. A 200 here needs a renewed token, which
        // the client also writes back to prefs, as the next asserts check.
        Response<?> fetched = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> service.fetchBackups(cont));
        assertEquals(200, fetched.code());
        AccountSession stored = AccountSession.load(prefs);
        assertNotEquals(firstAccess, stored.accessToken);
        assertEquals("alice", stored.username);

        // A refresh token the server does not know: the 401 body passes through unchanged.
        prefs.edit().putString(AccountSession.KEY_REFRESH, "unknown").commit();
        Thread.sleep(1500);
        // The client is built from the session holding the unknown refresh token, so its refresh
        // can't succeed and the server's own 401 reaches the caller.
        ApiService stale = ApiClient.getService(AccountSession.load(prefs));
        Response<?> refused = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> stale.fetchBackups(cont));
        assertEquals(401, refused.code());
        assertEquals("unauthenticated", error(refused));
    }

    /** The error bodies the client maps: a wrong password and a taken name. */
    @Test
    public void errorBodiesAreRead() throws Exception {
        assertTrue(ApiClient.create().signUp("bob", "secret1", "bob@example.org", "DE").execute().isSuccessful());
        // A second sign-up with the same name but another password and e-mail is refused with
        // username_taken.
        Response<AuthResponse> taken = ApiClient.create().signUp("bob", "other12", "b@example.org", "DE").execute();
        assertEquals("username_taken", error(taken));
        Response<AuthResponse> wrong = ApiClient.create().login("bob", "wrong", "DE").execute();
        assertEquals(401, wrong.code());
        assertEquals("invalid_credentials", error(wrong));
    }
}
