/*
 * Handles the Retrofit result of a signup request started by the signup fragment. Both callbacks
 * first clear the fragment's pendingRequest. On a 2xx response the auth body is saved to the
 * session, the username is stored in the default shared preferences, and the host activity
 * finishes with result code 3. On an error response the button label and the general error are
 * restored first. The error body is then converted into an ErrorResponse with the shared Retrofit
 * instance, and a "username_taken" code swaps in a specific message. A transport failure only
 * resets the UI.
 */
package com.lorvinor.lernkartenapp.activities;

import android.widget.Button;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lorvinor.lernkartenapp.R;

import androidx.preference.PreferenceManager;

import java.io.IOException;
import java.lang.annotation.Annotation;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

import bindings.SignupViewBinding;

import okhttp3.ResponseBody;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.lorvinor.lernkartenapp.api.AccountSession;
import com.lorvinor.lernkartenapp.api.ApiClient;
import com.lorvinor.lernkartenapp.api.AuthResponse;
import com.lorvinor.lernkartenapp.api.ErrorResponse;

public final class SignupCallback implements Callback {
    /**
     * The fragment whose session, binding, hostActivity and pendingRequest this callback uses.
     */
    public final StudyooActivity.SignupFragment activity;
    /**
     * The submitted name, written to preferences only after a successful signup.
     */
    public final String username;

    public SignupCallback(final StudyooActivity.SignupFragment activity, final String username) {
        this.activity = activity;
        this.username = username;
    }

    @Override
    public final void onResponse(final Call call, final Response response) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        // The request is over, so the next tap may send another one.
        this.activity.pendingRequest = null;
        if (response.isSuccessful()) {
            final AuthResponse body = (AuthResponse) response.body();
            // A 2xx response with no body still finishes the screen as signed up; only the session
            // save is skipped.
            if (body != null) {
                AccountSession session = this.activity.session;
                Intrinsics.checkNotNull(session);
                session.save(body);
            }

            // The host activity must still be attached, or checkNotNull throws a
            // NullPointerException.
            StudyooActivity activity = this.activity.hostActivity;
            Intrinsics.checkNotNull(activity);
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("studyoo_username", this.username).apply();
            activity = this.activity.hostActivity;
            Intrinsics.checkNotNull(activity);
            // The result is set before finish so that the caller receives code 3.
            activity.setResult(3);
            activity = this.activity.hostActivity;
            Intrinsics.checkNotNull(activity);
            activity.finish();
            return;
        }

        final SignupViewBinding binding = this.activity.binding;
        // On an error response, the button label is restored and the refusal is shown on the input
        // field.
        if (binding != null) {
            ((Button) binding.buttonSignup).setText(R.string.button_signup);
            binding.inputLayout.setError(this.activity.getString(R.string.text_signup_general_error));
            binding.editText.requestFocus();
            // The converter comes from the shared Retrofit instance, so error bodies are parsed
            // with the same converter setup as normal responses.
            Converter converter = ApiClient.retrofit.responseBodyConverter(ErrorResponse.class, new Annotation[0]);
            ResponseBody errorBody = response.errorBody();
            // Without an error body, the general message set above stays on the field.
            if (errorBody != null) {
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    // Example: an error field of "username_taken" replaces the general message
                    // with the username-taken text. Any other code, or a null result, keeps the
                    // general message.
                    ErrorResponse error = (ErrorResponse) converter.convert(errorBody);
                    if (error != null && "username_taken".equals(error.error)) {
                        binding.inputLayout.setError(this.activity.getString(R.string.text_signup_username_taken_error));
                    }
                } catch (IOException e) {
                    // A body that cannot be converted is reported, and the general message stays.
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            return;
        }

        // Reached only when the binding is null; the helper always throws.
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        throw null;
    }

    @Override
    public final void onFailure(final Call call, final Throwable t) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(t, "t");
        this.activity.pendingRequest = null;
        final SignupViewBinding binding = this.activity.binding;
        if (binding != null) {
            ((TextInputLayout) binding.inputLayout).setError(this.activity.getString(R.string.text_signup_general_error));
            ((TextInputEditText) binding.editText).requestFocus();
            ((Button) binding.buttonSignup).setText(R.string.button_signup);
            this.activity.getClass();
            return;
        }

        Intrinsics.throwUninitializedPropertyAccessException("binding");
        throw null;
    }
}
