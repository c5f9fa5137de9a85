package com.vk.mediastore.cache

import java.io.File

/** The GIF files' disk cache: [dir], at most [maxSize] bytes. */
class GifCache(val dir: File, val maxSize: Long)
