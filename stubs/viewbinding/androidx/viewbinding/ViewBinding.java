package androidx.viewbinding;

import android.view.View;

/**
 * Stand-in for androidx.databinding:viewbinding (served only by Google's repository), which the
 * cropper and the colour picker name: a generated binding gives its root view.
 */
public interface ViewBinding {
    View getRoot();
}
