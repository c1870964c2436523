package app.handlers;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;

/**
 * The drawer toggle's view of a Toolbar used as the action bar: its context, its navigation icon
 * and the icon's content description.
 */
public final class ToolbarDelegate implements ActionBarDrawerToggle.Delegate {
    private final Toolbar toolbar;

    public ToolbarDelegate(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void setActionBarUpIndicator(Drawable upDrawable, int contentDescRes) {
        toolbar.setNavigationIcon(upDrawable);
        setActionBarDescription(contentDescRes);
    }

    @Override
    public void setActionBarDescription(int contentDescRes) {
        toolbar.setNavigationContentDescription(contentDescRes);
    }

    @Override
    public Drawable getThemeUpIndicator() {
        return toolbar.getNavigationIcon();
    }

    @Override
    public Context getActionBarThemedContext() {
        return toolbar.getContext();
    }

    @Override
    public boolean isNavigationVisible() {
        return true;
    }
}
