package app.ui;

/**
 * Told by an AudioPlayer right before it starts playing, so that its host can stop other players.
 */
public interface AudioPlayerCallback {
    void onStartPlaying();
}
