package com.vk.libvideo.ad

/** The largest size of the video's aspect that fits [width] x [height]; the video's own size when either is unknown. */
fun fitVideoSize(video: Pair<Int, Int>, width: Int, height: Int): Pair<Int, Int> {
    val (vw, vh) = video
    if (vw <= 0 || vh <= 0 || width <= 0 || height <= 0) return video
    return if (width.toLong() * vh > height.toLong() * vw) height * vw / vh to height else width to width * vh / vw
}
