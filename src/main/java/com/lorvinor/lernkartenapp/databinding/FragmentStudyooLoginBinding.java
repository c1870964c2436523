/*
 * Inflates layout fragment_studyoo_login and hands the root to LoginBinding first. This class then
 * adds the register button and the switch view, and exposes the username field under a second
 * name.
 */
package com.lorvinor.lernkartenapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.lorvinor.lernkartenapp.R;

import app.bindings.LoginBinding;

/** View binding of layout fragment_studyoo_login, written by hand. */
public final class FragmentStudyooLoginBinding extends LoginBinding {
    public final TextInputEditText editTextUsername;
    public final MaterialButton buttonRegister;
    public final View textViewSwitch;

    private FragmentStudyooLoginBinding(View root) {
        super(root);
        // Copies the superclass field usernameInput, so both names hold the same view reference.
        editTextUsername = usernameInput;
        buttonRegister = root.findViewById(R.id.button_register);
        textViewSwitch = root.findViewById(R.id.text_view_switch);
    }

    public View getRoot() {
        return root;
    }

    /**
     * attachToParent goes to the inflater unchanged. When it is true, the root passed on is parent
     * rather than the inflated layout.
     */
    public static FragmentStudyooLoginBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new FragmentStudyooLoginBinding(inflater.inflate(R.layout.fragment_studyoo_login, parent, attachToParent));
    }
}
