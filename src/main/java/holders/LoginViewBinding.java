package holders;

import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lorvinor.lernkartenapp.R;

/**
 * The views of layout fragment_studyoo_login that the login result reads. Errors that are not
 * about one field go to the password field (inputLayout, editText).
 */
public abstract class LoginViewBinding {
    public final View root;
    public final MaterialButton buttonLogin;
    public final TextInputLayout inputLayout;
    public final TextInputEditText editText;

    protected LoginViewBinding(View root) {
        this.root = root;
        buttonLogin = root.findViewById(R.id.button_login);
        inputLayout = root.findViewById(R.id.text_input_layout_password);
        editText = root.findViewById(R.id.edit_text_password);
    }
}
