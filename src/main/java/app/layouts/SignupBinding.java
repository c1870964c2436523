/*
 * Exposes the sign-up form's four input layouts, their text fields and the sign-up button as final
 * fields, set once in the constructor from the inflated root view.
 */
package app.layouts;

import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lorvinor.lernkartenapp.R;

import bindings.SignupViewBinding;

/** The views of layout fragment_studyoo_signup that the sign-up form's clicks read. */
public abstract class SignupBinding extends SignupViewBinding {
    public final TextInputLayout usernameLayout;
    public final TextInputEditText usernameInput;
    public final TextInputLayout emailLayout;
    public final TextInputEditText emailInput;
    public final TextInputLayout passwordLayout;
    public final TextInputEditText passwordInput;
    public final TextInputLayout reenterLayout;
    public final TextInputEditText reenterInput;
    public final MaterialButton signupButton;

    protected SignupBinding(View root) {
        super(root);
        // The username views and the button are copied from inherited fields after super(root) has
        // run, so they hold what the superclass constructor set. The email, password and re-entry
        // views are looked up by id in root, and findViewById leaves a field null when its id is
        // missing from the layout.
        usernameLayout = inputLayout;
        usernameInput = editText;
        emailLayout = root.findViewById(R.id.text_input_layout_email);
        emailInput = root.findViewById(R.id.edit_text_email);
        passwordLayout = root.findViewById(R.id.text_input_layout_password);
        passwordInput = root.findViewById(R.id.edit_text_password);
        reenterLayout = root.findViewById(R.id.text_input_layout_password_reenter);
        reenterInput = root.findViewById(R.id.edit_text_password_reenter);
        signupButton = buttonSignup;
    }
}
