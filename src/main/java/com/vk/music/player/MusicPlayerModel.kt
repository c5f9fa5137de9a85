/*
 * Keeps a queue, the index of the current track and a play state, and drives a SoundOutput from
 * them. Every track change goes through playAt, which starts the output and then tells listeners
 * of the new track and of PLAYING. Every state change goes through setState, which sends listeners
 * a fresh TrackInfo. When a track ends, the output's callback moves along the queue or stops at
 * its end. Queue replacement is moved onto the main thread, and pending shuffled-source loads are
 * kept until release.
 */
package com.vk.music.player

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.vk.dto.common.data.VKList
import com.vk.dto.music.MusicTrack
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.logger.MusicLogger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.ArrayList

/**
 * The program's player: keeps the queue and play state, and plays through the sound output. A queue
 * given on another thread is played on the main thread.
 */
class MusicPlayerModel(private val output: SoundOutput = SoundOutput()) : PlayerModel {

    private val queue = ArrayList<MusicTrack>()
    /**
     * -1 until something has been played; after that, an index into queue.
     */
    private var index = -1
    private var state = PlayState.IDLE
    private var launchContext: MusicPlaybackLaunchContext? = null
    private val listeners = ArrayList<PlayerListener>()
    private val loads = CompositeDisposable()
    private val main = Handler(Looper.getMainLooper())

    init {
        // At the end of a track in a queue of 3, index 1 goes on to next(), while index 2 fails 2
        // < 2 and becomes STOPPED.
        output.onEnd = { if (index < queue.size - 1) next() else setState(PlayState.STOPPED) }
    }

    override fun play(track: MusicTrack?, tracks: List<MusicTrack>?, launchContext: MusicPlaybackLaunchContext) {
        // A null list with a null track gives an empty list, which playTracksInQueue ignores.
        val list = tracks ?: listOfNotNull(track)
        playTracksInQueue(track, list, launchContext)
    }

    override fun playShuffled(source: Observable<VKList<MusicTrack>>?, tracks: List<MusicTrack>?, launchContext: MusicPlaybackLaunchContext,
                              fullyLoaded: Boolean) {
        // && binds before ||, so a fully loaded non-empty list, or a missing source, is shuffled
        // locally. With no source and a null list, nothing plays.
        if (fullyLoaded && !tracks.isNullOrEmpty() || source == null) {
            tracks?.let { playTracksInQueue(null, it.shuffled(), launchContext) }
        } else {
            // Otherwise the source's tracks are played in the order it emits them, delivered on
            // the main thread. A failure is only logged.
            loads.add(source.observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ playTracksInQueue(null, it, launchContext) }, { MusicLogger.error(it) }))
        }
    }

    override fun playTracksInQueue(track: MusicTrack?, tracks: List<MusicTrack>, launchContext: MusicPlaybackLaunchContext) {
        // A call from any other thread is reposted to the main looper and returns, so the queue
        // and listeners are touched on one thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            main.post { playTracksInQueue(track, tracks, launchContext) }
            return
        }
        // An empty list leaves the current queue and playback as they were.
        if (tracks.isEmpty()) return
        queue.clear()
        queue.addAll(tracks)
        this.launchContext = launchContext
        // A track missing from the list gives indexOf -1, which is clamped to 0, so playback
        // starts from the first track.
        playAt(if (track == null) 0 else maxOf(0, queue.indexOf(track)))
    }

    override fun playNext(tracks: List<MusicTrack>) {
        // When nothing has played yet, the tracks become the queue, with the last launch context
        // or NONE.
        if (index < 0) {
            playTracksInQueue(null, tracks, launchContext ?: MusicPlaybackLaunchContext.NONE)
        } else {
            // Inserts after the current track: at index 1 in [A,B,C], adding [X] gives [A,B,X,C],
            // so next() plays X.
            queue.addAll(index + 1, tracks)
        }
    }

    override fun pause() {
        if (state != PlayState.PLAYING) return
        output.pause()
        setState(PlayState.PAUSED)
    }

    override fun resume() {
        if (state == PlayState.PAUSED) {
            output.resume()
            setState(PlayState.PLAYING)
        } else if (state == PlayState.STOPPED && index >= 0) {
            playAt(index)
        }
    }

    override fun next() {
        if (index < queue.size - 1) playAt(index + 1)
    }

    override fun prev() {
        if (index > 0) playAt(index - 1)
    }

    override fun rewindForward() {
        // 15000 ms is 15 s; the sum goes to the output as it is.
        output.seekTo(output.positionMs + 15000)
    }

    override fun rewindBackward() {
        output.seekTo(output.positionMs - 15000)
    }

    override fun seekTo(positionMs: Int) {
        output.seekTo(positionMs)
    }

    override fun getCurrentTrack(): MusicTrack? = queue.getOrNull(index)

    /**
     * A copy, so callers cannot change the queue the player walks.
     */
    override fun getQueue(): List<MusicTrack> = ArrayList(queue)

    override fun getPlayState(): PlayState = state

    override fun getTrackInfo(): TrackInfo? {
        val track = getCurrentTrack() ?: return null
        // Only "next" is offered, and only when a track follows the current one.
        val actions = if (index < queue.size - 1) setOf(PlayerAction.changeTrackNext) else emptySet()
        // duration is held in seconds: 180 becomes 180000 ms.
        return TrackInfo(track, track.duration * 1000, output.positionMs, actions)
    }

    override fun addListener(listener: PlayerListener, notifyNow: Boolean) {
        listeners.add(listener)
        if (notifyNow) {
            listener.onTrackChanged(getTrackInfo())
            listener.onPlayStateChanged(state, getTrackInfo())
        }
    }

    override fun removeListener(listener: PlayerListener) {
        listeners.remove(listener)
    }

    override fun restoreState(state: Bundle?) {
        @Suppress("UNCHECKED_CAST")
        val tracks = state?.getSerializable(KEY_QUEUE) as? ArrayList<MusicTrack> ?: return
        // Nothing is restored when the bundle has no queue or a queue is already in place.
        if (queue.isNotEmpty()) return
        queue.addAll(tracks)
        index = state.getInt(KEY_INDEX, -1)
        // A restored position is STOPPED rather than PLAYING, so resume() replays it through
        // playAt.
        if (index >= 0) setState(PlayState.STOPPED)
    }

    override fun saveState(): Bundle = Bundle().apply {
        putSerializable(KEY_QUEUE, ArrayList(queue))
        putInt(KEY_INDEX, index)
    }

    override fun release() {
        // clear() disposes the pending loads but leaves the container able to take new ones.
        loads.clear()
    }

    override fun stop() {
        output.stop()
        setState(PlayState.STOPPED)
    }

    private fun playAt(i: Int) {
        index = i
        val track = queue[i]
        output.play(track.url, track.duration * 1000)
        val info = getTrackInfo()
        // A copy is iterated, so a listener may add or remove listeners while it is being told.
        listeners.toList().forEach { it.onTrackChanged(info) }
        setState(PlayState.PLAYING)
    }

    private fun setState(newState: PlayState) {
        state = newState
        val info = getTrackInfo()
        listeners.toList().forEach { it.onPlayStateChanged(newState, info) }
    }

    companion object {
        private const val KEY_QUEUE = "player_queue"
        private const val KEY_INDEX = "player_index"
    }
}
