// Stand-in for the myTarget ad SDK's instream ad: plays its banners (video uris it is given) one
// after another through the app's InstreamAdPlayer, polls their progress, and tells its listener.
package com.my.target.instreamads

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.my.target.i3.InstreamAdPlayer

/**
 * Plays the banners in order through the player set by setPlayer, without which startPreroll does
 * nothing; each completion reports its banner and plays the next, the last stops the player, and a
 * main-looper handler reports progress every 200 ms while playing.
 */
class InstreamAd(private val banners: List<Banner>) {

    class Banner(val uri: Uri, val width: Int, val height: Int)

    interface Listener {
        fun onProgress(banner: Banner, position: Float, duration: Float)
        fun onBannerComplete(banner: Banner)
        fun onComplete()
        fun onError(reason: String)
    }

    var listener: Listener? = null
    private var player: InstreamAdPlayer? = null
    private var index = -1
    private var volume = 1f
    private val handler = Handler(Looper.getMainLooper())

    private val progress = object : Runnable {
        override fun run() {
            val p = player ?: return
            banners.getOrNull(index)?.let { listener?.onProgress(it, p.e(), p.d()) }
            handler.postDelayed(this, 200)
        }
    }

    private val playerListener = object : InstreamAdPlayer.a {
        override fun a() {
            handler.removeCallbacks(progress)
            handler.post(progress)
        }
        override fun b() = handler.removeCallbacks(progress)
        override fun c() = handler.removeCallbacks(progress)
        override fun d() = a()
        override fun e() {
            handler.removeCallbacks(progress)
            listener?.onBannerComplete(banners[index])
            playNext()
        }
        override fun a(reason: String) {
            handler.removeCallbacks(progress)
            player?.c()
            listener?.onError(reason)
        }
        override fun a(volume: Float) {}
    }

    fun setPlayer(player: InstreamAdPlayer) {
        this.player = player
        player.a(playerListener)
    }

    fun setVolume(volume: Float) {
        this.volume = volume
        player?.a(volume)
    }

    fun startPreroll() {
        index = -1
        playNext()
    }

    private fun playNext() {
        val p = player ?: return
        val banner = banners.getOrNull(++index)
        if (banner == null) {
            p.c()
            listener?.onComplete()
        } else {
            // each banner gets the listener anew, so that its start is told too
            p.a(playerListener)
            p.playAdVideo(banner.uri, banner.width, banner.height)
            p.getView()
            p.a(volume)
        }
    }
}
