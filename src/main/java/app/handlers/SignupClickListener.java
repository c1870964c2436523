/*
 * Handles the two buttons of the sign-up screen, chosen by the which code given at construction.
 * Signing up reads the username, password, repeated password and email fields, clears old errors,
 * and checks the fields in a fixed order, marking only the first one that fails. When all checks
 * pass and no earlier request is pending, it sends a sign-up call, keeps it on the fragment as
 * pendingRequest, and hands its result to SignupCallback. The other code replaces the sign-up
 * fragment with the login fragment in the activity's container, reusing one the fragment manager
 * already holds.
 */
package app.handlers;

import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;

import com.lorvinor.lernkartenapp.api.AuthResponse;
import app.layouts.SignupBinding;
import kotlin.jvm.internal.Intrinsics;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lorvinor.lernkartenapp.R;
import com.lorvinor.lernkartenapp.activities.SignupCallback;
import com.lorvinor.lernkartenapp.activities.StudyooActivity;
import com.lorvinor.lernkartenapp.api.ApiService;
import retrofit2.Call;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import java.util.Locale;

public final class SignupClickListener implements View.OnClickListener {
    // 0: sign up, otherwise: switch to log-in
    public final int which;
    /**
     * Fragment whose binding, API service and pending call the branches read and change.
     */
    public final StudyooActivity.SignupFragment fragment;

    public SignupClickListener(StudyooActivity.SignupFragment fragment, int which) {
        this.which = which;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.which) {
            case 0:
                {
                    StudyooActivity.SignupFragment signupFragment = this.fragment;
                    int i = StudyooActivity.SignupFragment.defaultCode;
                    Intrinsics.checkNotNullParameter(signupFragment, "this$0");
                    // Each later access re-checks binding, so a tap before the fragment's binding
                    // is set throws UninitializedPropertyAccessException naming binding.
                    SignupBinding signupBinding = signupFragment.binding;
                    if (signupBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    // The four values are read up front in the order username, password, repeated
                    // password, email, and none of them is trimmed.
                    String valueOf = String.valueOf(((TextInputEditText) signupBinding.usernameInput).getText());
                    SignupBinding signupBinding2 = signupFragment.binding;
                    if (signupBinding2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    String valueOf2 = String.valueOf(((TextInputEditText) signupBinding2.passwordInput).getText());
                    SignupBinding signupBinding3 = signupFragment.binding;
                    if (signupBinding3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    String valueOf3 = String.valueOf(((TextInputEditText) signupBinding3.reenterInput).getText());
                    SignupBinding signupBinding4 = signupFragment.binding;
                    if (signupBinding4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    String valueOf4 = String.valueOf(((TextInputEditText) signupBinding4.emailInput).getText());
                    SignupBinding signupBinding5 = signupFragment.binding;
                    if (signupBinding5 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    ((TextInputLayout) signupBinding5.usernameLayout).setError(null);
                    SignupBinding signupBinding6 = signupFragment.binding;
                    if (signupBinding6 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    ((TextInputLayout) signupBinding6.usernameLayout).setErrorEnabled(false);
                    SignupBinding signupBinding7 = signupFragment.binding;
                    if (signupBinding7 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    ((TextInputLayout) signupBinding7.passwordLayout).setError(null);
                    SignupBinding signupBinding8 = signupFragment.binding;
                    if (signupBinding8 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    ((TextInputLayout) signupBinding8.passwordLayout).setErrorEnabled(false);
                    SignupBinding signupBinding9 = signupFragment.binding;
                    if (signupBinding9 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    ((TextInputLayout) signupBinding9.reenterLayout).setError(null);
                    SignupBinding signupBinding10 = signupFragment.binding;
                    if (signupBinding10 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    ((TextInputLayout) signupBinding10.reenterLayout).setErrorEnabled(false);
                    SignupBinding signupBinding11 = signupFragment.binding;
                    if (signupBinding11 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    ((TextInputLayout) signupBinding11.emailLayout).setError(null);
                    SignupBinding signupBinding12 = signupFragment.binding;
                    if (signupBinding12 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    ((TextInputLayout) signupBinding12.emailLayout).setErrorEnabled(false);
                    // Validation runs in this order: username empty, email empty, email format,
                    // password empty, repeated password empty, passwords differ. The first failure
                    // sets one error, moves focus to that field, and sends nothing. For example,
                    // an empty username together with a malformed email shows only the username
                    // error; once the username is filled, the next tap shows the email format
                    // error.
                    if (valueOf.length() == 0) {
                        SignupBinding signupBinding15 = signupFragment.binding;
                        if (signupBinding15 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        ((TextInputLayout) signupBinding15.usernameLayout).setError(signupFragment.getString(R.string.text_signup_username_empty_error));
                        SignupBinding signupBinding16 = signupFragment.binding;
                        if (signupBinding16 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        ((TextInputEditText) signupBinding16.usernameInput).requestFocus();
                    } else if (valueOf4.length() == 0) {
                        SignupBinding signupBinding17 = signupFragment.binding;
                        if (signupBinding17 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        ((TextInputLayout) signupBinding17.emailLayout).setError(signupFragment.getString(R.string.text_signup_email_empty_error));
                        SignupBinding signupBinding18 = signupFragment.binding;
                        if (signupBinding18 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        ((TextInputEditText) signupBinding18.emailInput).requestFocus();
                    } else if (!(!TextUtils.isEmpty(valueOf4) && Patterns.EMAIL_ADDRESS.matcher(valueOf4).matches())) {
                        SignupBinding signupBinding19 = signupFragment.binding;
                        if (signupBinding19 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        ((TextInputLayout) signupBinding19.emailLayout).setError(signupFragment.getString(R.string.text_signup_email_format_error));
                        SignupBinding signupBinding20 = signupFragment.binding;
                        if (signupBinding20 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        ((TextInputEditText) signupBinding20.emailInput).requestFocus();
                    } else if (valueOf2.length() == 0) {
                        SignupBinding signupBinding21 = signupFragment.binding;
                        if (signupBinding21 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        ((TextInputLayout) signupBinding21.passwordLayout).setError(signupFragment.getString(R.string.text_signup_password_empty_error));
                        SignupBinding signupBinding22 = signupFragment.binding;
                        if (signupBinding22 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        ((TextInputEditText) signupBinding22.passwordInput).requestFocus();
                    } else if (valueOf3.length() == 0) {
                        SignupBinding signupBinding23 = signupFragment.binding;
                        if (signupBinding23 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        ((TextInputLayout) signupBinding23.reenterLayout).setError(signupFragment.getString(R.string.text_signup_password_reenter_empty_error));
                        SignupBinding signupBinding24 = signupFragment.binding;
                        if (signupBinding24 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        ((TextInputEditText) signupBinding24.reenterInput).requestFocus();
                    } else if (!Intrinsics.areEqual(valueOf2, valueOf3)) {
                        SignupBinding signupBinding25 = signupFragment.binding;
                        if (signupBinding25 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        ((TextInputLayout) signupBinding25.reenterLayout).setError(signupFragment.getString(R.string.text_signup_password_reenter_nomatch_error));
                        SignupBinding signupBinding26 = signupFragment.binding;
                        if (signupBinding26 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        ((TextInputEditText) signupBinding26.reenterInput).requestFocus();
                    } else {
                        // A tap is ignored while an earlier sign-up request is still pending.
                        if (signupFragment.pendingRequest != null) {
                            return;
                        }
                        SignupBinding signupBinding27 = signupFragment.binding;
                        if (signupBinding27 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        ((Button) signupBinding27.signupButton).setText(R.string.button_loading);
                        // The first locale of the current configuration supplies the country. With
                        // no locale, the string unknown is sent.
                        LocaleListCompat locales = ConfigurationCompat.getLocales(signupFragment.getResources().getConfiguration());
                        Locale locale = locales.get(0);
                        ApiService apiService = signupFragment.apiService;
                        Intrinsics.checkNotNull(apiService);
                        // The email is the third argument of the call, after username and
                        // password.
                        Call<AuthResponse> signUp = apiService.signUp(valueOf, valueOf2, valueOf4, locale != null ? locale.getCountry() : "unknown");
                        // Stored before enqueueing, so from now on the pending check above blocks
                        // further taps.
                        signupFragment.pendingRequest = signUp;
                        Intrinsics.checkNotNull(signUp);
                        // The result goes to SignupCallback asynchronously, together with the
                        // username that was entered.
                        signUp.enqueue(new SignupCallback(signupFragment, valueOf));
                    }
                    return;
                }
            default:
                {
                    StudyooActivity.SignupFragment signupFragment2 = this.fragment;
                    int i2 = StudyooActivity.SignupFragment.defaultCode;
                    Intrinsics.checkNotNullParameter(signupFragment2, "this$0");
                    StudyooActivity activity = signupFragment2.activity;
                    if (activity != null) {
                        // The activity's action field is set to 300 before switching. With no
                        // activity this step is skipped, but the switch below still runs.
                        activity.action = 300;
                    }
                    // requireActivity throws IllegalStateException if the fragment is detached, so
                    // the switch needs an attached fragment.
                    FragmentManager fragmentManager = signupFragment2.requireActivity().getSupportFragmentManager();
                    // A login fragment already registered under its tag is reused, so switching
                    // back and forth does not create extra instances; otherwise a new one is made.
                    StudyooActivity.LoginFragment loginFragment = (StudyooActivity.LoginFragment) fragmentManager.findFragmentByTag("tag_fragment_login");
                    if (loginFragment == null) {
                        loginFragment = new StudyooActivity.LoginFragment();
                    }
                    FragmentManager fragmentManager2 = signupFragment2.requireActivity().getSupportFragmentManager();
                    fragmentManager2.getClass();
                    androidx.fragment.app.FragmentTransaction transaction = fragmentManager2.beginTransaction();
                    // replace takes out what the container holds, this sign-up fragment included,
                    // and adds the login fragment under the tag the lookup uses.
                    transaction.replace(R.id.fragment_container_studyoo, loginFragment, "tag_fragment_login");
                    // commit queues the transaction to run asynchronously on the main thread.
                    transaction.commit();
                    return;
                }
        }
    }

}
