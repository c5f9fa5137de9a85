/*
 * Shows a podcast episode page in the music layout with its mini player, and passes the launching
 * intent's extras to the page fragment as its arguments.
 */
package com.vk.music.podcasts.episode

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.vk.music.view.SmallPlayerBinder
import com.vtosters.lite.R

/** Hosts a podcast episode's page above the mini player. */
class PodcastEpisodeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SmallPlayerBinder.setMusicContent(this)
        // After a restore the fragment manager brings the earlier fragment back, so adding one
        // here would duplicate it.
        if (savedInstanceState != null) return
        val fragment = PodcastEpisodeFragment()
        fragment.arguments = intent.extras
        supportFragmentManager.beginTransaction().replace(R.id.music_screen_content, fragment).commitNow()
    }
}
