package com.example.streamingapp.data.media

/** Owner-bound link from a cache span of a resource to its file id. */
internal data class CacheSpanBinding(val owner: String, val resourceKey: String, val position: Long, val fileId: String)
