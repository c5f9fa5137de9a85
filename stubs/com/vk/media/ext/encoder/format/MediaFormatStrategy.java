/* Stand-in for the transcoding engine's output-format strategy (see MediaTranscoderEngine). */
package com.vk.media.ext.encoder.format;

import android.media.MediaFormat;

public interface MediaFormatStrategy {
    /** The output format for an audio track, or null to copy the track as it is. */
    MediaFormat createAudioOutputFormat(MediaFormat inputFormat);

    /** The output format for a video track, or null to copy the track as it is. */
    MediaFormat createVideoOutputFormat(MediaFormat inputFormat);
}
