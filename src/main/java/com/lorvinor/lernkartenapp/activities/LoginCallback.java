/*
 * Handles the Retrofit result of a login request started by the login fragment. On a 2xx response
 * it stores the returned auth body in the fragment's account session, saves the username to the
 * default shared preferences, and finishes the host activity with result code 2. On any other
 * response, and on a transport failure, it restores the login button label, clears the fragment's
 * loginInProgress flag, puts an error on the input layout and focuses the text field. A 401 whose
 * JSON body has error "invalid_credentials" gets the wrong-credentials message instead of the
 * general one. The fragment's binding must be set whenever a failure is handled.
 */
package com.lorvinor.lernkartenapp.activities;

import android.widget.Button;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lorvinor.lernkartenapp.R;

import androidx.preference.PreferenceManager;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.ResponseBody;

import holders.LoginViewBinding;

import org.json.JSONObject;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.lorvinor.lernkartenapp.api.AccountSession;
import com.lorvinor.lernkartenapp.api.AuthResponse;

public final class LoginCallback implements Callback {
    /**
     * The fragment whose session, binding, hostActivity and loginInProgress flag this callback
     * reads and writes.
     */
    public final StudyooActivity.LoginFragment activity;
    /**
     * The name that was submitted; it is persisted only after a successful response.
     */
    public final String username;

    public LoginCallback(final StudyooActivity.LoginFragment activity, final String username) {
        this.activity = activity;
        this.username = username;
    }

    @Override
    public final void onResponse(final Call call, final Response response) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        final okhttp3.Response raw = response.raw();
        // Only 2xx codes count as success; every other code, including 401, falls through to the
        // error handling below.
        if (raw.isSuccessful()) {
            final AuthResponse body = (AuthResponse) response.body();
            // A 2xx response with no body skips the session save but is still treated as a login:
            // the username is stored and the activity finishes.
            if (body != null) {
                AccountSession session = this.activity.session;
                Intrinsics.checkNotNull(session);
                session.save(body);
            }
            // The host activity must still be attached; checkNotNull throws a NullPointerException
            // if the fragment lost it while the request was pending.
            StudyooActivity activity = this.activity.hostActivity;
            Intrinsics.checkNotNull(activity);
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("studyoo_username", this.username).apply();
            this.activity.loginInProgress = false;
            activity = this.activity.hostActivity;
            Intrinsics.checkNotNull(activity);
            // The result is set before finish so that the caller receives code 2.
            activity.setResult(2);
            activity = this.activity.hostActivity;
            Intrinsics.checkNotNull(activity);
            activity.finish();
            return;
        }

        // A null binding means the fragment's view is not available; the helper always throws, so
        // the following throw null is never reached.
        LoginViewBinding binding = this.activity.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        ((Button) binding.buttonLogin).setText(R.string.button_login);
        // Clearing the flag lets the user send another login after any error response.
        this.activity.loginInProgress = false;
        // Only a 401 reads the error body; other codes such as 500 get the general message
        // straight away.
        if (raw.code() == 401) {
            final ResponseBody errorBody = response.errorBody();

            // JSON parsing errors, a missing "error" key and body read failures all land in the
            // catch block and end with the general message.
            try {
                if (errorBody != null) {
                    // The error body stream is read once here. Example:
                    // {"error":"invalid_credentials"} shows the wrong-credentials text,
                    // {"error":"locked"} shows the general text, and a non-JSON body goes to the
                    // catch block.
                    final JSONObject json = new JSONObject(errorBody.string());
                    if (Intrinsics.areEqual(json.getString("error"), "invalid_credentials")) {
                        binding = this.activity.binding;
                        if (binding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        ((TextInputLayout) binding.inputLayout).setError(this.activity.getString(R.string.text_login_wrong_credentials_error));
                    } else {
                        binding = this.activity.binding;
                        if (binding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        ((TextInputLayout) binding.inputLayout).setError(this.activity.getString(R.string.text_login_general_error));
                    }
                } else {
                    binding = this.activity.binding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    ((TextInputLayout) binding.inputLayout).setError(this.activity.getString(R.string.text_login_general_error));
                }

                // The field is focused after either message, so the user can correct the input at
                // once.
                binding = this.activity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                ((TextInputEditText) binding.editText).requestFocus();
            } catch (Exception e) {
                // The exception is reported to Crashlytics, then the UI gets the same error state
                // as for an unknown error code.
                FirebaseCrashlytics.getInstance().recordException(e);
                binding = this.activity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                ((TextInputLayout) binding.inputLayout).setError(this.activity.getString(R.string.text_login_general_error));

                binding = this.activity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                ((TextInputEditText) binding.editText).requestFocus();
            }
        } else {
            // Any other non-2xx code shows the general error without looking at the body.
            binding = this.activity.binding;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            ((TextInputLayout) binding.inputLayout).setError(this.activity.getString(R.string.text_login_general_error));
            binding = this.activity.binding;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            ((TextInputEditText) binding.editText).requestFocus();
        }
    }

    /**
     * Called when no HTTP response arrived, for example a network error. It resets the UI like an
     * error response, but nothing is reported to Crashlytics.
     */
    @Override
    public final void onFailure(final Call call, final Throwable t) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(t, "t");
        final LoginViewBinding binding = this.activity.binding;
        if (binding != null) {
            ((TextInputLayout) binding.inputLayout).setError(this.activity.getString(R.string.text_login_general_error));
            ((TextInputEditText) binding.editText).requestFocus();
            ((Button) binding.buttonLogin).setText(R.string.button_login);
            this.activity.loginInProgress = false;
            return;
        }

        // Reached only when the binding is null; the helper always throws.
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        throw null;
    }
}
