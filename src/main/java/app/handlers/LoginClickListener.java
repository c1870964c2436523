/*
 * Handles the three buttons of the login screen, chosen by the which code given at construction.
 * Logging in reads and validates the username and password fields, marks the fragment busy, and
 * sends a login call. The pending Call is stored on the fragment and its result goes to
 * LoginCallback; the loginInProgress flag stops repeated taps from sending a second request. The
 * other two codes either swap the login fragment for the sign-up fragment in the activity's
 * container, or open the password reset web page in an external app.
 */
package app.handlers;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lorvinor.lernkartenapp.api.AuthResponse;
import app.bindings.LoginBinding;
import kotlin.jvm.internal.Intrinsics;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lorvinor.lernkartenapp.R;
import com.lorvinor.lernkartenapp.activities.LoginCallback;
import com.lorvinor.lernkartenapp.activities.StudyooActivity;
import com.lorvinor.lernkartenapp.api.ApiService;
import retrofit2.Call;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import java.util.Locale;

public final class LoginClickListener implements View.OnClickListener {
    // 0: log in, 1: switch to sign-up, otherwise: open the password reset page
    public final int which;
    /**
     * Fragment whose binding, API service and state the branches read and change.
     */
    public final StudyooActivity.LoginFragment fragment;

    public LoginClickListener(StudyooActivity.LoginFragment fragment, int which) {
        this.which = which;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.which) {
            case 0:
                {
                    StudyooActivity.LoginFragment loginFragment = this.fragment;
                    int i = StudyooActivity.LoginFragment.defaultCode;
                    Intrinsics.checkNotNullParameter(loginFragment, "this$0");
                    // While a login request is in flight the tap does nothing. The flag is set
                    // below just before the call is sent, and it is not reset in this class.
                    if (!loginFragment.loginInProgress) {
                        String string;
                        LoginBinding loginBinding = loginFragment.binding;
                        // Password default; it stays empty when the field has no text.
                        String str = "";
                        // Each access to binding re-checks it, so a tap before the fragment's
                        // binding is set throws UninitializedPropertyAccessException naming
                        // binding.
                        if (loginBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        } else if (((TextInputEditText) loginBinding.usernameInput).getText() != null) {
                            LoginBinding loginBinding2 = loginFragment.binding;
                            if (loginBinding2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                            string = String.valueOf(((TextInputEditText) loginBinding2.usernameInput).getText());
                        } else {
                            string = "";
                        }
                        LoginBinding loginBinding3 = loginFragment.binding;
                        if (loginBinding3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        } else if (((TextInputEditText) loginBinding3.passwordInput).getText() != null) {
                            LoginBinding loginBinding4 = loginFragment.binding;
                            if (loginBinding4 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                            str = String.valueOf(((TextInputEditText) loginBinding4.passwordInput).getText());
                        }
                        LoginBinding loginBinding5 = loginFragment.binding;
                        if (loginBinding5 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        ((TextInputLayout) loginBinding5.usernameLayout).setError(null);
                        LoginBinding loginBinding6 = loginFragment.binding;
                        if (loginBinding6 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        ((TextInputLayout) loginBinding6.usernameLayout).setErrorEnabled(false);
                        LoginBinding loginBinding7 = loginFragment.binding;
                        if (loginBinding7 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        ((TextInputLayout) loginBinding7.passwordLayout).setError(null);
                        LoginBinding loginBinding8 = loginFragment.binding;
                        if (loginBinding8 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        ((TextInputLayout) loginBinding8.passwordLayout).setErrorEnabled(false);
                        boolean hasLocale = true;
                        // Username is checked before password, so with both empty only the
                        // username field shows an error and gets focus. Input is not trimmed, so a
                        // username made only of spaces passes this check.
                        if (string.length() == 0) {
                            LoginBinding loginBinding9 = loginFragment.binding;
                            if (loginBinding9 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                            ((TextInputLayout) loginBinding9.usernameLayout).setError(loginFragment.getString(R.string.text_login_username_empty_error));
                            LoginBinding loginBinding10 = loginFragment.binding;
                            if (loginBinding10 != null) {
                                ((TextInputEditText) loginBinding10.usernameInput).requestFocus();
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                        } else if (str.length() == 0) {
                            LoginBinding loginBinding11 = loginFragment.binding;
                            if (loginBinding11 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                            ((TextInputLayout) loginBinding11.passwordLayout).setError(loginFragment.getString(R.string.text_login_password_empty_error));
                            LoginBinding loginBinding12 = loginFragment.binding;
                            if (loginBinding12 != null) {
                                ((TextInputEditText) loginBinding12.passwordInput).requestFocus();
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                        } else {
                            // Both fields are non-empty, so the branch shows the loading label and
                            // sends the request.
                            LoginBinding loginBinding13 = loginFragment.binding;
                            if (loginBinding13 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                            ((Button) loginBinding13.loginButton).setText(R.string.button_loading);
                            // Set before enqueueing, so a tap that arrives while the request runs
                            // is ignored by the check above.
                            loginFragment.loginInProgress = true;
                            LocaleListCompat locales = ConfigurationCompat.getLocales(loginFragment.getResources().getConfiguration());
                            // The first locale in the current configuration supplies the country
                            // sent with the login. With no locale, the string unknown is sent
                            // instead.
                            Locale locale = locales.get(0);
                            ApiService apiService = loginFragment.apiService;
                            Intrinsics.checkNotNull(apiService);
                            if (locale == null) {
                                hasLocale = false;
                            }
                            Call<AuthResponse> login = apiService.login(string, str, hasLocale ? locale.getCountry() : "unknown");
                            // Keeps a reference to the in-flight call on the fragment.
                            loginFragment.pendingRequest = login;
                            Intrinsics.checkNotNull(login);
                            // enqueue runs the request asynchronously and delivers the result to
                            // LoginCallback, which also receives the typed username.
                            login.enqueue(new LoginCallback(loginFragment, string));
                        }
                    }
                    return;
                }
            case 1:
                {
                    StudyooActivity.LoginFragment loginFragment = this.fragment;
                    int i = StudyooActivity.LoginFragment.defaultCode;
                    Intrinsics.checkNotNullParameter(loginFragment, "this$0");
                    Fragment existing = null;
                    StudyooActivity activity = loginFragment.activity;
                    if (activity != null) {
                        // The activity's action field is set to 301 before the switch. With no
                        // activity attached, neither this step nor the transaction happens.
                        activity.action = 301;
                    }
                    if (activity != null) {
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        if (fragmentManager != null) {
                            // A fragment already registered under the sign-up tag is reused; a new
                            // one is created only when none is found.
                            existing = fragmentManager.findFragmentByTag("tag_fragment_signup");
                        }
                    }
                    StudyooActivity.SignupFragment signupFragment = (StudyooActivity.SignupFragment) existing;
                    FragmentActivity hostActivity = loginFragment.activity;
                    if (hostActivity != null) {
                        FragmentManager fragmentManager = hostActivity.getSupportFragmentManager();
                        if (fragmentManager != null) {
                            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                            // replace removes the fragments currently in the container, including
                            // this login fragment. It then adds the sign-up fragment under the
                            // same tag that the lookup above uses.
                            transaction.replace(R.id.fragment_container_studyoo, signupFragment == null ? new StudyooActivity.SignupFragment() : signupFragment, "tag_fragment_signup");
                            // commit schedules the transaction to run later on the main thread
                            // rather than at once.
                            transaction.commit();
                        }
                    }
                    return;
                }
            default:
                {
                    StudyooActivity.LoginFragment loginFragment = this.fragment;
                    int i = StudyooActivity.LoginFragment.defaultCode;
                    Intrinsics.checkNotNullParameter(loginFragment, "this$0");
                    // An implicit view intent, so the system picks an app that can show the web
                    // page.
                    Intent intent = new Intent("android.intent.action.VIEW",
                            Uri.parse("https://www.learncards.example/password/reset/"));
                    Object host = loginFragment.getHost();
                    // Starting an activity needs a host, so a detached fragment fails here with a
                    // message naming the fragment.
                    if (host == null) {
                        throw new IllegalStateException("Fragment " + loginFragment + " not attached to Activity");
                    }
                    loginFragment.startActivity(intent);
                    return;
                }
        }
    }

}
