/*
 * A compound view that inflates a play button, seek bar and time label into itself and drives one
 * MediaPlayer for a single audio file. prepare() must succeed before the play button does
 * anything, because every playback path returns early while mediaPlayer is null. Each click
 * toggles playback, tells the callback before starting, and then posts progressRunnable to the
 * seek bar's queue. release() tears the player down and removes that runnable again.
 */
package com.lorvinor.lernkartenapp

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import app.attrs.SeekBarChangeListener
import app.ui.AudioPlayerCallback
import app.ui.AudioPlayerCompletionListener
import app.ui.AudioPlayerPreparedListener
import androidx.core.content.ContextCompat
import backnav.DispatchRunnable
import java.io.File

class AudioPlayer : LinearLayout, View.OnClickListener {
    lateinit var buttonPlay: ImageButton
    lateinit var seekBar: SeekBar
    lateinit var time: TextView

    /**
     * Null until prepare() succeeds and null again after release(); pause(), release() and the
     * play button all skip their player work while it is null.
     */
    @JvmField var mediaPlayer: MediaPlayer? = null
    /**
     * Not assigned in this class; whatever is stored here is posted to the seek bar after every
     * click and taken off its queue in release().
     */
    @JvmField var progressRunnable: DispatchRunnable? = null
    @JvmField var callback: AudioPlayerCallback? = null

    /**
     * Starts true and is flipped by each tap on the time label.
     */
    var timeVisible = true

    /**
     * Set in both constructors before initViews() runs, since initViews() needs it to get the
     * layout inflater.
     */
    val viewContext: Context

    companion object {
        const val DEFAULT_POSITION = 0
    }

    constructor(context: Context) : super(context) {
        viewContext = context
        initViews()
    }


    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        viewContext = context
        initViews()
    }

    /**
     * Prepares synchronously on the calling thread. If a player already exists, the call only
     * updates the label's visibility and the new file is ignored, so release() must come first to
     * switch files.
     */
    fun prepare(audioFile: File, showTime: Boolean) {
        // INVISIBLE rather than GONE, so the label keeps its space in the row.
        time.visibility = if (showTime) VISIBLE else INVISIBLE
        with(this) {
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer()
                mediaPlayer?.let {
                    // If setting the source or preparing throws, the half-built player is released
                    // and the field cleared so a later prepare() can retry; the exception still
                    // reaches the caller.
                    try {
                        it.setDataSource(audioFile.absolutePath)
                        it.prepare()
                    } catch (e: Exception) {
                        it.release()
                        mediaPlayer = null
                        throw e
                    }
                    // Listeners are attached only after preparation succeeded, so a failed
                    // prepare() leaves the seek bar without a change listener.
                    it.setOnPreparedListener(AudioPlayerPreparedListener(this))
                    it.setOnCompletionListener(AudioPlayerCompletionListener(this))
                    seekBar.setOnSeekBarChangeListener(SeekBarChangeListener(1, this))
                }
            }
        }
    }

    fun initViews() {
        val layoutInflater = viewContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                as LayoutInflater
        // Inflated with attachToRoot false and added by hand below, so the layout's root becomes
        // this view's child.
        val view = layoutInflater.inflate(R.layout.layout_audio_player, this, false)

        with(view) {
            buttonPlay = findViewById(R.id.imageButtonPlay)
            seekBar = findViewById(R.id.seekBar)
            time = findViewById(R.id.textViewTime)

            // The qualified this is needed because plain this inside with(view) is the inflated
            // view.
            buttonPlay.setOnClickListener(this@AudioPlayer)
            time.setOnClickListener(this@AudioPlayer)

            this@AudioPlayer.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            addView(this)
        }
    }

    /**
     * Does nothing when there is no player or it is not playing; otherwise it pauses and switches
     * the icon back to play.
     */
    fun pause() {
        mediaPlayer?.apply {
            if (isPlaying) {
                pause()
                buttonPlay.setImageDrawable(
                    ContextCompat.getDrawable(viewContext, R.drawable.play)
                )
            }
        }
    }

    /**
     * Order matters: stop() only while playing, then reset() and release(). A second call finds
     * the player null and only removes the runnable again.
     */
    fun release() {
        mediaPlayer?.apply {
            if (isPlaying) {
                stop()
            }
            reset()
            release()
            // Inside apply this assigns the AudioPlayer field, because MediaPlayer has no property
            // of that name.
            mediaPlayer = null
        }

        progressRunnable?.apply {
            seekBar.removeCallbacks(this)
        }
    }

    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.imageButtonPlay -> {
                    mediaPlayer?.apply {
                        if (isPlaying) {
                            pause()
                            buttonPlay.setImageDrawable(
                                ContextCompat.getDrawable(viewContext, R.drawable.play)
                            )
                        } else {
                            // The callback is told before start() is called, while this player is
                            // still silent.
                            callback?.onStartPlaying()
                            start()
                            buttonPlay.setImageDrawable(
                                ContextCompat.getDrawable(viewContext, R.drawable.pause)
                            )
                        }
                    }
                }
                R.id.textViewTime -> {
                    timeVisible = !timeVisible
                }
            }
            // Posted after every click that reaches here, including taps on the time label and
            // clicks made while no player exists.
            progressRunnable?.let { seekBar.post(it) }
        }
    }


    fun setCallback(callback: AudioPlayerCallback?) {
        this.callback = callback
    }
}
