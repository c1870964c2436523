package app.handlers;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorvinor.lernkartenapp.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * Base for toolbar screens. Every start and finish uses the same enter/leave animation pair, and
 * the volume keys control media volume.
 */
public abstract class BaseToolbarActivity extends AppCompatActivity {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * Sets up the toolbar with title, subtitle and a back navigation icon
     *
     */
    public final void setupToolbar (String title, String subtitle) {
        // Setup toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Use empty strings instead of null
        toolbar.setTitle(title != null ? title : "");
        // Null title or subtitle is shown as empty text.
        toolbar.setSubtitle(subtitle != null ? subtitle : "");
        toolbar.setNavigationIcon(R.drawable.arrow_left);
        // Zero insets keep the title right next to the navigation icon and the action items.
        toolbar.setContentInsetEndWithActions(DEFAULT_VALUE);
        toolbar.setContentInsetStartWithNavigation(DEFAULT_VALUE);
        // Tell the activity to use this toolbar
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            ActionBar actionBar = getSupportActionBar();
            Intrinsics.checkNotNull(actionBar);
            actionBar.setDisplayHomeAsUpEnabled(true);
            ActionBar actionBar2 = getSupportActionBar();
            Intrinsics.checkNotNull(actionBar2);
            actionBar2.setHomeButtonEnabled(true);
        }
        // Setup listener that finishes the activity when the nav icon is pressed
        toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
    }

    /**
     * Final, so subclasses cannot drop the closing animation.
     */
    @Override
    public final void finish() {
        super.finish();
        // Transition animation depending on SDK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // From Android 14 (UPSIDE_DOWN_CAKE), overrideActivityTransition replaces the
            // deprecated overridePendingTransition. Both paths use the same animation pair.
            overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, R.anim.animation_enter, R.anim.animation_leave);
        } else {
            //noinspection deprecation
            overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Allow for media volume control
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Only the one-argument startActivity is overridden. Launchers that pass their own options are
     * not affected.
     */
    @Override
    public final void startActivity(@NonNull Intent intent) {
        super.startActivity(intent);
        // Transition animation depending on SDK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(Activity.OVERRIDE_TRANSITION_OPEN, R.anim.animation_enter, R.anim.animation_leave);
        } else {
            //noinspection deprecation
            overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
        }
    }
}
