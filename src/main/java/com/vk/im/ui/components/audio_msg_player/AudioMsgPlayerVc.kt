/*
 * Drives the compact player bar for audio messages and inflates it either on its own or through a
 * ViewStub. Taps on the bar, close, play/pause and speed go to a PlayerCallback. The bar shows
 * only the state the caller pushes through setPlaying, setProgress, setDuration, setTitle and
 * setSpeed. Taps never change the display themselves: play/pause chooses onPlay or onPause from
 * the last value passed to setPlaying, and the speed tap proposes a speed without storing it. The
 * caller answers each callback with the matching setter, which keeps the bar in step with the
 * player.
 */
package com.vk.im.ui.components.audio_msg_player

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.FloatRange
import androidx.annotation.MainThread
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.vk.audiomsg.player.Speed
import com.vk.core.drawable.IndeterminateHorizontalProgressDrawable
import com.vk.core.util.DurationFormatter
import com.vk.core.util.MathUtils
import com.vk.core.util.resolveColor
import com.vk.extensions.setOnClick
import com.vk.im.ui.R
import com.vk.im.ui.ImUiResources
import com.vk.im.ui.components.common.NotifyIdUtils
import com.vk.im.ui.themes.DialogThemeBinder
import kotlin.math.roundToInt

@MainThread
class AudioMsgPlayerVc(
    inflater: LayoutInflater,
    container: ViewGroup,
    stub: ViewStub?,
    private val themeBinder: DialogThemeBinder,
    val callback: PlayerCallback
) {
    /**
     * Every method has an empty default body, so an implementer overrides only the events it
     * needs; EMPTY ignores them all.
     */
    interface PlayerCallback {
        fun onPlay() {}
        fun onPause() {}
        fun close() {}
        fun onSpeedChanged(newSpeed: Speed) {}
        fun onRootClick() {}

        companion object {
            val EMPTY: PlayerCallback = object : PlayerCallback {}
        }
    }

    private val context = container.context!!
    /**
     * Without a stub the layout is inflated unattached, and the caller must add rootView to a
     * parent. With a stub, inflate() puts the layout in the stub's place and returns it.
     */
    val rootView: ViewGroup = (if (stub == null) {
        inflater.inflate(R.layout.vkim_audio_msg_player, container, false)!!
    } else {
        stub.layoutInflater = inflater
        stub.layoutResource = R.layout.vkim_audio_msg_player
        stub.inflate()!!
    }) as ViewGroup

    private val playPauseView: ImageView = rootView.findViewById(R.id.play_pause)
    private val titleView: TextView = rootView.findViewById(R.id.title)
    private val progressView: ProgressBar = rootView.findViewById(R.id.play_progress)
    private val durationView: TextView = rootView.findViewById(R.id.duration)
    private val speedContainerView: ViewGroup = rootView.findViewById(R.id.speed_container)
    private val speedValueView: TextView = rootView.findViewById(R.id.speed_value)
    private val closeView: ImageView = rootView.findViewById(R.id.close)
    private val durationFormatter = DurationFormatter(context)
    private var playing: Boolean = false
    private var speed: Speed = Speed.X1

    init {
        rootView.setOnClick { callback.onRootClick() }
        closeView.setOnClick { callback.close() }
        playPauseView.setOnClickListener {
            if (playing) {
                callback.onPause()
            } else {
                callback.onPlay()
            }
        }
        // Sorting by value and taking the first strictly greater speed moves upward. At the
        // fastest speed nothing is greater, so the choice wraps to X1.
        speedContainerView.setOnClickListener {
            // Next faster speed, wrapping around to X1
            val newSpeed = Speed.values()
                .sortedBy { it.value }
                .firstOrNull { it.value > speed.value }
                ?: Speed.X1
            callback.onSpeedChanged(newSpeed)
        }

        // Puts the bar in a known starting state: paused, no title, empty progress, hidden
        // duration and 1x.
        setPlaying(false)
        setTitle(null)
        setProgress(0f)
        setDuration(null)
        setSpeed(Speed.X1)

        themeBinder.tint(playPauseView, R.attr.accent)
        themeBinder.tint(progressView, R.attr.accent)
        // The code's own drawables replace the layout's progress drawables, and the indeterminate
        // one is coloured with the theme accent.
        val progressDrawable = context.getDrawable(R.drawable.vkim_audio_msg_player_progress)
        progressView.progressDrawable = progressDrawable
        val indeterminateDrawable = IndeterminateHorizontalProgressDrawable()
        indeterminateDrawable.setColor(context.resolveColor(R.attr.accent))
        progressView.indeterminateDrawable = indeterminateDrawable
    }

    fun setPlaying(newPlaying: Boolean) {
        playing = newPlaying
        if (newPlaying) {
            playPauseView.setImageResource(R.drawable.ic_pause_24)
            playPauseView.contentDescription = context.getString(ImUiResources.vkim_audio_msg_player_accessibility_pause)
        } else {
            playPauseView.setImageResource(R.drawable.ic_play_24)
            playPauseView.contentDescription = context.getString(ImUiResources.vkim_audio_msg_player_accessibility_play)
        }
    }

    /**
     * A negative value switches to the indeterminate animation; any other value is shown as a
     * fraction.
     */
    fun setProgress(progress: Float) {
        if (progress < 0f) {
            showIndeterminate()
        } else {
            setProgressFraction(progress)
        }
    }

    private fun setProgressFraction(@FloatRange(from = 0.0, to = 1.0) progress: Float) {
        // The value is clamped, then scaled onto a bar of 1000 steps: 0.4567 becomes 457 and 1.3
        // becomes 1000.
        val value = MathUtils.clamp(progress, 0f, 1f)
        progressView.isIndeterminate = false
        progressView.max = 1_000
        progressView.progress = (1_000 * value).roundToInt()
    }

    private fun showIndeterminate() {
        progressView.isIndeterminate = true
    }

    fun showError(error: Throwable) {
        NotifyIdUtils.showError(error)
    }

    fun setDuration(duration: Int?) {
        if (duration == null) {
            durationView.visibility = View.GONE
        } else {
            durationView.visibility = View.VISIBLE
            durationView.text = durationFormatter.format(duration)
            durationView.contentDescription =
                context.getString(ImUiResources.vkim_audio_msg_player_accessibility_duration, durationFormatter.formatForAccessibility(duration))
        }
    }

    fun setTitle(title: CharSequence?) {
        titleView.text = title
        titleView.contentDescription = context.getString(ImUiResources.vkim_audio_msg_player_accessibility_author, title)
    }

    fun setSpeed(speed: Speed?) {
        // A null speed hides the control but stores X1, so the next speed tap starts from X1.
        this.speed = speed ?: Speed.X1
        // This starts before the visibility and text change, so both are animated over 100 ms.
        beginTransition()
        speedContainerView.visibility = if (speed == null) View.GONE else View.VISIBLE
        // Speeds not listed here show "?x"; null also lands in else, but the container is hidden
        // then.
        speedValueView.text = when (speed) {
            Speed.X1 -> "1x"
            Speed.X1_5 -> "1.5x"
            Speed.X2 -> "2x"
            else -> "?x"
        }
    }

    private fun beginTransition() {
        val transition = AutoTransition().apply {
            setDuration(100) // ms
            setOrdering(TransitionSet.ORDERING_TOGETHER)
        }
        TransitionManager.beginDelayedTransition(rootView, transition)
    }
}
