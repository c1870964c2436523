/*
 * An EditText that uses editTextStyle as its default style and hooks selection changes. After the
 * superclass handles a change, it recreates the listener list if it is null and then looks at the
 * list.
 */
package com.lorvinor.lernkartenapp;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public final class EditTextSelectable extends AppCompatEditText {
    public ArrayList listeners;

    public EditTextSelectable(Context context, AttributeSet attributeSet) {
        // Passing editTextStyle as the default style keeps the standard EditText appearance.
        super(context, attributeSet, androidx.appcompat.R.attr.editTextStyle);
        this.listeners = new ArrayList();
    }

    @Override
    public final void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        Iterator it;
        // The superclass constructor can call onSelectionChanged before the field initializer here
        // has run, so listeners may still be null.
        if (this.listeners == null) {
            this.listeners = new ArrayList();
        }
        ArrayList arrayList = this.listeners;
        Intrinsics.checkNotNull(arrayList);
        it = arrayList.iterator();
        if (it.hasNext()) {
            it.next();
            throw null;
        }
    }
}
