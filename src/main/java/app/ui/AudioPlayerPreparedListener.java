/*
 * Runs once the MediaPlayer has loaded its source. It sizes the seek bar to the track, leaves
 * playback paused, and starts the periodic progress task, which AudioPlayerCompletionListener
 * posts again after each completion.
 */
package app.ui;

import android.media.MediaPlayer;
import android.widget.ProgressBar;

import com.lorvinor.lernkartenapp.AudioPlayer;

import backnav.DispatchRunnable;
import kotlin.jvm.internal.Intrinsics;

public final class AudioPlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    public final AudioPlayer audioPlayer;

    public AudioPlayerPreparedListener(AudioPlayer audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer it) {
        int defaultPosition = AudioPlayer.DEFAULT_POSITION;
        AudioPlayer audioPlayer = this.audioPlayer;
        Intrinsics.checkNotNullParameter(audioPlayer, "this$0");
        ProgressBar progressBar = audioPlayer.seekBar;
        if (progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("seekBar");
            throw null;
        }
        // One bar step per 15 ms, matching the 15 ms post delay below; for example, a 3000 ms
        // track gives a maximum of 200.
        progressBar.setMax(it.getDuration() / 15);
        // Starting and then pausing at once leaves the player paused at the start rather than
        // playing.
        it.start();
        it.pause();
        DispatchRunnable progressTask = new DispatchRunnable(audioPlayer, 16, it);
        // Stored on the player so that the completion listener can post this same task again.
        audioPlayer.progressRunnable = progressTask;
        ProgressBar progressBar2 = audioPlayer.seekBar;
        if (progressBar2 != null) {
            progressBar2.postDelayed(progressTask, 15L);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("seekBar");
            throw null;
        }
    }
}
