package com.vk.mediastore.cache

import java.io.File

/** The small files' disk cache: [dir], at most [maxSize] bytes. */
class SmallFileCache(val dir: File, val maxSize: Long)
