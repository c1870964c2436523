/*
 * Resets an AudioPlayer when its MediaPlayer reaches the end of the track. It rewinds to the
 * start, zeroes the seek bar, posts the progress task again and swaps the button back to the play
 * icon. It reads the player's mediaPlayer, seekBar, progressRunnable and buttonPlay fields
 * directly, so the seek bar and button must be set up before playback can end.
 */
package app.ui;

import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lorvinor.lernkartenapp.AudioPlayer;
import com.lorvinor.lernkartenapp.R;

import androidx.core.content.ContextCompat;
import kotlin.jvm.internal.Intrinsics;

public final class AudioPlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    public final AudioPlayer audioPlayer;

    public AudioPlayerCompletionListener(AudioPlayer audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public final void onCompletion(MediaPlayer it) {
        int defaultPosition = AudioPlayer.DEFAULT_POSITION;
        AudioPlayer audioPlayer = this.audioPlayer;
        Intrinsics.checkNotNullParameter(audioPlayer, "this$0");
        // mediaPlayer may be null here; the rewind is then skipped, but the bar and the button are
        // still reset.
        MediaPlayer mediaPlayer = audioPlayer.mediaPlayer;
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(0);
        }
        ProgressBar progressBar = audioPlayer.seekBar;
        // A missing seekBar throws before the button is touched, so in that case the icon is not
        // swapped back.
        if (progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("seekBar");
            throw null;
        }
        progressBar.setProgress(0);
        // Posting the stored task again makes progress tracking restart from zero; if onPrepared
        // never created one, nothing is posted.
        if (audioPlayer.progressRunnable != null) progressBar.post(audioPlayer.progressRunnable);
        ImageView imageView = audioPlayer.buttonPlay;
        if (imageView != null) {
            imageView.setImageDrawable(ContextCompat.getDrawable(audioPlayer.getContext(), R.drawable.play));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("buttonPlay");
            throw null;
        }
    }
}
