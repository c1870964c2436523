/*
 * Base class for a delegate that subclasses fill in with title, logo, progress, background, theme
 * and key handling. The two post methods hand their argument to a runnable on the main looper, so
 * they can be called from any thread and the work runs later on the UI thread. The non-abstract
 * hooks are defaults that report false, return null or do nothing until a subclass overrides them.
 */
package backnav;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

public abstract class ActivityDelegate {
    public final void postIntValue(int value) {
        // A new Handler is made for each call; the value travels with tag 0 and this delegate, and
        // the call returns before the runnable runs.
        new Handler(Looper.getMainLooper()).post(new x.ValueRunnable(value, 0, this));
    }

    public final void postTypeface(Typeface typeface) {
        // Same main-thread hand-off as postIntValue, with tag 1 and the typeface as payload.
        new Handler(Looper.getMainLooper()).post(new DispatchRunnable(this, 1, typeface));
    }

    public abstract int getThemeResId();

    public abstract void invalidateOptionsMenu();

    public abstract void setBackgroundColor(ColorDrawable backgroundColorDrawable);

    public abstract void setContentView(int layoutResId);

    public abstract void setDisplayFlag(boolean doubleHeight);

    public abstract void setHomeEnabled(boolean enabled);

    public abstract void setLogo(Drawable drawable);

    public abstract void setProgressIndeterminate(boolean value);

    public abstract void setProgressVisible(boolean visible);

    public abstract void setSubtitle(CharSequence value);

    public abstract void setTitleResource(int resource);

    public abstract void setTitleTypeface(Typeface typeface);

    public abstract void setTypefaceStyled(Typeface typeface, boolean isItalic);

    public abstract Context getContext();

    /**
     * Returns null unless overridden, so callers must allow for no handle coming back.
     */
    public g.ActionModeHandle startActionMode(ActionModeCallback callback) {
        return null;
    }

    public abstract boolean isShowing();

    public abstract boolean onKeyCodeEvent(int keyCode, KeyEvent event);

    public boolean onKeyEvent(KeyEvent event) {
        return false;
    }

    public void onStart() {}

    public void onStop() {}

    /**
     * False by default, the same as the other back-related hooks below.
     */
    public boolean hasPendingBack() {
        return false;
    }

    public boolean isEnabledByDefault() {
        return false;
    }

    public boolean shouldHandleBack() {
        return false;
    }
}
