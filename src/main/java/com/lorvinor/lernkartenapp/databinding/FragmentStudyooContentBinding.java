/*
 * Inflates layout fragment_studyoo_content and looks up its logged-in text and close-account
 * button once, so callers read fields instead of searching the view tree.
 */
package com.lorvinor.lernkartenapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.lorvinor.lernkartenapp.R;

/** View binding of layout fragment_studyoo_content, written by hand. */
public final class FragmentStudyooContentBinding {
    public final View root;
    public final TextView textViewLoggedIn;
    public final MaterialButton buttonCloseAccount;

    private FragmentStudyooContentBinding(View root) {
        this.root = root;
        textViewLoggedIn = root.findViewById(R.id.text_view_logged_in);
        buttonCloseAccount = root.findViewById(R.id.button_close_account);
    }

    public View getRoot() {
        return root;
    }

    /**
     * attachToParent goes to the inflater unchanged. When it is true, the inflater returns parent,
     * and the views are then looked up below parent.
     */
    public static FragmentStudyooContentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new FragmentStudyooContentBinding(inflater.inflate(R.layout.fragment_studyoo_content, parent, attachToParent));
    }
}
