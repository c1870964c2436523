/*
 * Inflates layout fragment_studyoo_signup and hands the root to SignupBinding first. This class
 * then adds the switch-to-login button and exposes the username field under a second name.
 */
package com.lorvinor.lernkartenapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.lorvinor.lernkartenapp.R;

import app.layouts.SignupBinding;

/** View binding of layout fragment_studyoo_signup, written by hand. */
public final class FragmentStudyooSignupBinding extends SignupBinding {
    public final TextInputEditText editTextUsername;
    public final MaterialButton buttonSwitchToLogin;

    private FragmentStudyooSignupBinding(View root) {
        super(root);
        // Copies the superclass field usernameInput, so both names hold the same view reference.
        editTextUsername = usernameInput;
        buttonSwitchToLogin = root.findViewById(R.id.button_switch_to_login);
    }

    public View getRoot() {
        return root;
    }

    /**
     * attachToParent goes to the inflater unchanged. When it is true, the root passed on is
     * parent.
     */
    public static FragmentStudyooSignupBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new FragmentStudyooSignupBinding(inflater.inflate(R.layout.fragment_studyoo_signup, parent, attachToParent));
    }
}
