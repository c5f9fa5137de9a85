package com.vk.media.player

import android.content.Context
import android.graphics.SurfaceTexture
import com.vk.media.player.video.ExoVideoSourceBase
import com.vk.media.player.video.view.VideoTextureView

/** The concrete player: shows its video in a [VideoTextureView]. */
class ExoPlayerImpl(context: Context, source: ExoVideoSourceBase) : ExoPlayerBase(context, source) {

    override fun setTextureView(textureView: VideoTextureView?) {
        super.setTextureView(textureView)
        if (textureView != null) initPlayer(textureView) else getPlayer()?.clearVideoSurface()
    }

    override fun initPlayer(videoView: VideoTextureView) {
        getPlayer()?.setVideoTextureView(videoView)
    }

    override fun destroy() {
        cancelPendingMessages()
        releaseAll()
    }

    // the surface itself is taken by the engine, which listens to the view once it is attached
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {}

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean = true

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
}
