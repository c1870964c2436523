/*
 * Holds the login form's two input layouts, their text fields and the login button as final
 * fields, set once in the constructor from the inflated root view.
 */
package app.bindings;

import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lorvinor.lernkartenapp.R;

import holders.LoginViewBinding;

/** The views of layout fragment_studyoo_login that the login form's clicks read. */
public abstract class LoginBinding extends LoginViewBinding {
    public final TextInputLayout usernameLayout;
    public final TextInputEditText usernameInput;
    public final TextInputLayout passwordLayout;
    public final TextInputEditText passwordInput;
    public final MaterialButton loginButton;

    protected LoginBinding(View root) {
        super(root);
        usernameLayout = root.findViewById(R.id.text_input_layout_username);
        usernameInput = root.findViewById(R.id.edit_text_username);
        // These three are copied from inherited fields after super(root) has run, so they hold
        // whatever the superclass constructor put there; the username views are looked up by id in
        // root instead.
        passwordLayout = inputLayout;
        passwordInput = editText;
        loginButton = buttonLogin;
    }
}
