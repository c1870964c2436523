/*
 * Reacts to a SeekBar for one of two screens, chosen by kind. With kind 1 the owner is an
 * AudioPlayer: a touch pauses playback if it is running, user drags seek the MediaPlayer, and
 * release restarts playback, notifies the callback and shows the pause icon. Any other kind treats
 * the owner as a SettingsActivity and turns progress into a font size of 10 or more, writing it to
 * the activity's fontSize and its label. Kind and owner must match, since each callback casts
 * owner to the type its branch expects.
 */
package app.attrs;

import kotlin.jvm.internal.Intrinsics;

import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.ui.AudioPlayerCallback;

import com.lorvinor.lernkartenapp.AudioPlayer;
import com.lorvinor.lernkartenapp.R;
import com.lorvinor.lernkartenapp.activities.SettingsActivity;

import java.text.NumberFormat;



public final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    /**
     * 1 selects the audio player branch in every callback; every other value selects the settings
     * branch.
     */
    public final int kind;
    /**
     * Not cast until a callback runs, so an owner that doesn't match kind fails with a
     * ClassCastException on first use, not at construction.
     */
    public final Object owner;

    public SeekBarChangeListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int kind = this.kind;
        Object obj = owner;
        switch (kind) {
            case 1:
                Intrinsics.checkNotNullParameter(seekBar, "seekBar");
                // Progress changes made by code are ignored here, so only the user's own drags
                // move playback.
                if (fromUser) {
                    AudioPlayer activity = (AudioPlayer) obj;
                    MediaPlayer mediaPlayer = activity.mediaPlayer;
                    // The bar counts in steps of 15 ms: progress 200 seeks to 3000 ms. A null
                    // player is skipped, but the runnable below is still queued.
                    if (mediaPlayer != null)
                        mediaPlayer.seekTo(progress * 15);
                    // Queues the owner's progressRunnable on the bar's UI thread after the seek;
                    // nothing is queued when it is null.
                    if (activity.progressRunnable != null) seekBar.post(activity.progressRunnable);
                }
                break;

            default:
                Intrinsics.checkNotNullParameter(seekBar, "seekBar");
                SettingsActivity activity = (SettingsActivity) obj;
                NumberFormat numberFormat = activity.numberFormat;
                if (numberFormat != null) {
                    // Progress is scaled by 6/100, formatted, then parsed back as an int, so
                    // numberFormat must yield plain integer text or parseInt throws
                    // NumberFormatException. Example: progress 50 gives 3.0; if that formats as
                    // "3" the size becomes 13.
                    String valueFormatted = numberFormat.format((double) (progress * 6) / 100);
                    Intrinsics.checkNotNullExpressionValue(valueFormatted, "format(...)");
                    activity.fontSize = Integer.parseInt(valueFormatted) + 10;
                    // Size 16 (for instance progress 100: 6.0 + 10) gets the default note
                    // appended; every other size shows only the number.
                    if (activity.fontSize == 16) {
                        TextView textView = activity.textFontSize;
                        if (textView != null)
                            textView.setText(activity.getString(R.string.settings_fontsize) + " " + activity.fontSize + " - " + activity.getString(R.string.settings_fontsize_default));
                        else {
                            // This call always throws; the throw null after it is unreachable and
                            // only ends the branch for the compiler.
                            Intrinsics.throwUninitializedPropertyAccessException("textFontSize");
                            throw null;
                        }
                    } else {
                        TextView textView2 = activity.textFontSize;
                        if (textView2 != null)
                            textView2.setText(activity.getString(R.string.settings_fontsize) + " " + activity.fontSize);
                        else {
                            Intrinsics.throwUninitializedPropertyAccessException("textFontSize");
                            throw null;
                        }
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("nf");
                    throw null;
                }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        switch (kind) {
            case 1:
                Intrinsics.checkNotNullParameter(seekBar, "seekBar");
                AudioPlayer audioPlayer = (AudioPlayer) owner;
                MediaPlayer mediaPlayer = audioPlayer.mediaPlayer;
                // Pauses only a playing player, but release in onStopTrackingTouch starts it
                // either way, so dragging on a paused track resumes it.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    MediaPlayer mediaPlayer1 = audioPlayer.mediaPlayer;
                    if (mediaPlayer1 != null)
                        mediaPlayer1.pause();
                }
                break;

            default:
                Intrinsics.checkNotNullParameter(seekBar, "seekBar");
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (kind) {
            case 1:
                Intrinsics.checkNotNullParameter(seekBar, "seekBar");
                AudioPlayer activity = (AudioPlayer) owner;
                // The callback hears about playback before the player starts; a missing callback
                // is skipped.
                AudioPlayerCallback callback = activity.callback;
                if (callback != null)
                    callback.onStartPlaying();

                MediaPlayer mediaPlayer = activity.mediaPlayer;
                if (mediaPlayer != null)
                    mediaPlayer.start();

                ImageView imageView = activity.buttonPlay;
                if (imageView != null) {
                    imageView.setImageDrawable(ContextCompat.getDrawable(activity.getContext(), R.drawable.pause));
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("buttonPlay");
                    throw null;
                }
                break;

            default:
                Intrinsics.checkNotNullParameter(seekBar, "seekBar");
        }
    }
}
