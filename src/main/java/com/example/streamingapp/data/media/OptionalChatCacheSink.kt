/*
 * Wraps a cache DataSink so that writes can be skipped or abandoned without failing playback.
 * open() decides once per spec whether to write. Any IOException from the delegate disables
 * writing until the next open, closes the delegate and reports the error instead of throwing it.
 */
package com.example.streamingapp.data.media

import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSink
import androidx.media3.datasource.DataSpec

import java.io.IOException

/**
 * Optional boundary for cache writes. An I/O fault only stops caching;
 * the failure is reported and the caller continues.
 */
@UnstableApi
internal class OptionalChatCacheSink(
    private val delegate: DataSink,
    private val canWrite: () -> Boolean,
    private val onFailure: (IOException) -> Unit,
) : DataSink {
    private var enabled = false

    override fun open(dataSpec: DataSpec) {
        // canWrite is checked again on every open, so caching can resume for a later spec.
        enabled = canWrite()
        if (!enabled) return
        optional { delegate.open(dataSpec) }
    }

    override fun write(buffer: ByteArray, offset: Int, length: Int) {
        if (!enabled) return
        optional { delegate.write(buffer, offset, length) }
    }

    override fun close() {
        if (!enabled) return
        try {
            optional { delegate.close() }
        } finally {
            enabled = false
        }
    }

    private inline fun optional(write: () -> Unit) {
        try {
            write()
        } catch (e: IOException) {
            enabled = false
            runCatching { delegate.close() }
            onFailure(e)
        }
    }
}
