package backnav;

import android.media.MediaPlayer;
import android.view.View;

import com.lorvinor.lernkartenapp.AudioPlayer;

import java.util.Locale;

/**
 * The app's small posted tasks, chosen by kind: 16 moves an AudioPlayer's seek bar and time along
 * with its MediaPlayer every 15 ms while it plays; 17 lays a RecyclerView out again.
 */
public final class DispatchRunnable implements Runnable {
    public final Object owner;
    public final int kind;
    public final Object argument;

    public DispatchRunnable(Object owner, int kind, Object argument) {
        this.owner = owner;
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public void run() {
        if (kind == 17) {
            ((View) owner).requestLayout();
            return;
        }
        AudioPlayer audioPlayer = (AudioPlayer) owner;
        MediaPlayer mediaPlayer = (MediaPlayer) argument;
        if (audioPlayer.mediaPlayer != mediaPlayer) {
            return;
        }
        int position = mediaPlayer.getCurrentPosition();
        audioPlayer.seekBar.setProgress(position / 15);
        int shown = audioPlayer.getTimeVisible() ? position : mediaPlayer.getDuration() - position;
        audioPlayer.time.setText(String.format(Locale.getDefault(), "%s%d:%02d", audioPlayer.getTimeVisible() ? "" : "-", shown / 60000, shown / 1000 % 60));
        // Posted again only while it plays, so a paused player leaves its row's layout alone; the
        // player posts it once more on a tap, a seek or the end.
        audioPlayer.seekBar.removeCallbacks(this);
        if (mediaPlayer.isPlaying()) audioPlayer.seekBar.postDelayed(this, 15L);
    }
}
