package com.lorvinor.lernkartenapp.activities;

import android.widget.Button;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lorvinor.lernkartenapp.R;

import prefs.PreferencesHelper;

import java.io.IOException;
import java.lang.annotation.Annotation;

import runtime.Intrinsics;

import http.ApiResponse;
import http.Call;
import http.Callback;
import http.Converter;

import bindings.SignupViewBinding;

import client.ResponseBody;

import reporting.ErrorReporter;

import api.AccountSession;
import api.ApiClient;
import api.AuthResult;
import api.ErrorResponse;

/**
 * Handles the signup request's result for SignupFragment. Success saves the session and username,
 * then finishes the host activity with result 3.
 */
public final class SignupCallback implements Callback {
    public final StudyooActivity.SignupFragment activity;
    public final String username;

    public SignupCallback(final StudyooActivity.SignupFragment activity, final String username) {
        this.activity = activity;
        this.username = username;
    }

    @Override
    public final void onResponse(final Call call, final ApiResponse response) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        if (response.raw.isSuccessful) {
            final AuthResult body = (AuthResult) response.body;
            // A successful response without a body still finishes the activity and saves the
            // username, but no session is saved.
            if (body != null) {
                AccountSession session = this.activity.session;
                Intrinsics.checkNotNull(session);
                session.save(body);
            }

            StudyooActivity activity = this.activity.hostActivity;
            Intrinsics.checkNotNull(activity);
            PreferencesHelper.getPreferences(activity).edit().putString("studyoo_username", this.username).apply();
            activity = this.activity.hostActivity;
            Intrinsics.checkNotNull(activity);
            activity.setResult(3);
            activity = this.activity.hostActivity;
            Intrinsics.checkNotNull(activity);
            activity.finish();
            return;
        }

        final SignupViewBinding binding = this.activity.binding;
        // On an error response, only the button label is restored and no text is set on the input
        // field.
        if (binding != null) {
            ((Button) binding.buttonSignup).setText(R.string.button_signup);
            // The shared retrofit instance supplies the converter for ErrorResponse. An
            // IOException during conversion is reported and otherwise ignored.
            Converter converter = ApiClient.retrofit.responseBodyConverter(ErrorResponse.class, new Annotation[0]);
            ResponseBody errorBody = response.errorBody;
            if (errorBody != null) {
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    ErrorResponse error = (ErrorResponse) converter.convert(errorBody);
                } catch (IOException e) {
                    ErrorReporter.getInstance().recordException(e);
                }
            }

            return;
        }

        Intrinsics.throwUninitializedPropertyAccessException("binding");
        throw null;
    }

    @Override
    public final void onFailure(final Call call, final Throwable t) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(t, "t");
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
