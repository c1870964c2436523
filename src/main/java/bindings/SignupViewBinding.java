package bindings;

import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lorvinor.lernkartenapp.R;

/**
 * The views of layout fragment_studyoo_signup that the sign-up result reads. The server's
 * refusals go to the username field (inputLayout, editText).
 */
public abstract class SignupViewBinding {
    public final View root;
    public final MaterialButton buttonSignup;
    public final TextInputLayout inputLayout;
    public final TextInputEditText editText;

    protected SignupViewBinding(View root) {
        this.root = root;
        buttonSignup = root.findViewById(R.id.button_signup);
        inputLayout = root.findViewById(R.id.text_input_layout_username);
        editText = root.findViewById(R.id.edit_text_username);
    }
}
