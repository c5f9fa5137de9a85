/*
 * Each createDataSource builds a new plain HTTP data source whose transfers are reported to the
 * shared bandwidth meter, so every download feeds the same bandwidth estimate.
 */
package com.vk.media.player.exo

import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource

/** The network data sources of the player, measured by [bandwidthMeter]. */
class HlsVKProxySupportDataSourceFactory(private val bandwidthMeter: DefaultBandwidthMeter) : DataSource.Factory {

    override fun createDataSource(): DataSource =
        DefaultHttpDataSource.Factory().setTransferListener(bandwidthMeter).createDataSource()
}
