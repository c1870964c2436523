/*
 * Keeps a button's own visibility across state save and restore by wrapping the superclass state
 * in a Bundle. onSaveInstanceState stores that state under "instanceState" together with a boolean
 * "visibleState"; onRestoreInstanceState unpacks both, so the key names in the two methods must
 * stay matched.
 */
package com.lorvinor.lernkartenapp;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import kotlin.jvm.internal.Intrinsics;

public final class CustomButton extends AppCompatButton {
    public CustomButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNull(context);
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        Parcelable parcelable;
        Intrinsics.checkNotNullParameter(state, "st");
        // Any state that is not a Bundle goes to the superclass untouched. A stored false restores
        // as GONE, so a button that was INVISIBLE comes back GONE.
        if (state instanceof Bundle) {
            Bundle b = (Bundle) state;
            setVisibility(b.getBoolean("visibleState") ? VISIBLE : GONE);

            // API 33 and later use the typed getParcelable; older versions use the untyped form.
            if (Build.VERSION.SDK_INT >= 33) {
                parcelable = b.getParcelable("instanceState", Parcelable.class);
            } else {
                parcelable = b.getParcelable("instanceState");
            }
            state = parcelable;
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", superState);
        // Only the button's own visibility is stored; a hidden ancestor does not affect it.
        bundle.putBoolean("visibleState", this.getVisibility() == VISIBLE);
        return bundle;
    }
}
