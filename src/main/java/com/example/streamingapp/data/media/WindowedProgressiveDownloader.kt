/*
 * Fills the cache for one stream key by finding the first uncached byte, or a requested priority
 * offset, and reading one bounded window through a caching data source. It repeats until the cache
 * reaches the known content length. Progress is recomputed from the cached spans after each read.
 * `checkActive` runs before and during every step, and is also given to the data-source factory,
 * so cancellation, a disabled key or a thread interrupt ends the loop with an exception.
 */
package com.example.streamingapp.data.media

import androidx.annotation.OptIn
import androidx.media3.common.C
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.ContentMetadata
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.media3.exoplayer.offline.Downloader

import java.io.IOException
import java.util.concurrent.CancellationException

/** Downloads a progressive stream in windows of up to 256 KiB per request, preferring the priority position. */
@OptIn(UnstableApi::class)
internal class WindowedProgressiveDownloader(
    private val request: DownloadRequest,
    private val cache: Cache,
    upstream: DataSource.Factory,
    private val control: StreamCacheControl = StreamCacheControl(),
    private val priorityPosition: () -> Long? = { null },
    private val beforeDownload: () -> Unit = {},
    private val checkOwner: () -> Unit = {},
    storage: AuthenticatedCacheStorage? = null,
) : Downloader {
    // This is the cache key that every metadata and span lookup uses, so it must match the key set
    // on each `DataSpec`.
    private val key = request.customCacheKey ?: request.uri.toString()
    private val sources = sharedStreamPlaybackFactory(cache, upstream, true, control, ::checkActive, storage = storage)
    // This is written by `cancel` from another thread and read on the download thread.
    @Volatile private var cancelled = false

    override fun download(progressListener: Downloader.ProgressListener?) {
        beforeDownload()
        val buffer = ByteArray(BUFFER_SIZE)
        while (true) {
            checkActive()
            // The length is read again on every pass because it can be unknown (negative) until a
            // first read stores it in the metadata.
            val contentLength = ContentMetadata.getContentLength(cache.getContentMetadata(key))
            var position = firstHole(contentLength)
            report(progressListener, contentLength)
            if (contentLength >= 0 && position >= contentLength) return

            // A priority offset wins only when the length is known, the offset is inside it, and
            // the window starting there is not fully cached yet.
            val priority = priorityPosition()?.takeIf {
                contentLength >= 0 && it in 0 until contentLength &&
                    !cache.isCached(key, it, minOf(PRIORITY_BYTES, contentLength - it))
            }
            if (priority != null) position = priority
            // This clamps the window to the remaining bytes; with length 1_000_000 and position
            // 900_000 it reads 100_000, and with an unknown length it reads a full window.
            val length = if (contentLength >= 0) minOf(PRIORITY_BYTES, contentLength - position) else PRIORITY_BYTES
            var copied = 0L
            sources.createDataSource().run {
                try {
                    open(
                        DataSpec.Builder()
                            .setUri(request.uri)
                            .setKey(request.customCacheKey ?: request.uri.toString())
                            .setPosition(position)
                            .setLength(length)
                            .build(),
                    )
                    while (copied < length) {
                        checkActive()
                        val read = read(buffer, 0, minOf(buffer.size.toLong(), length - copied).toInt())
                        if (read == C.RESULT_END_OF_INPUT) break
                        copied += read
                        report(progressListener, ContentMetadata.getContentLength(cache.getContentMetadata(key)))
                    }
                } finally {
                    close()
                }
            }
            checkActive()
            val finalLength = ContentMetadata.getContentLength(cache.getContentMetadata(key))
            // Failing here stops the loop from reopening the same hole forever when a read gives
            // nothing but bytes are still expected.
            if (copied == 0L && (finalLength < 0 || position < finalLength)) {
                throw IOException("Stream download made no progress")
            }
        }
    }

    // This walks contiguous cached spans from 0; with [0,100) and [100,300) cached it returns 300,
    // or it returns the content length when there is no gap.
    private fun firstHole(contentLength: Long): Long {
        var position = 0L
        while (contentLength < 0 || position < contentLength) {
            // With an unknown length, this subtraction keeps `position + remaining` from
            // overflowing.
            val remaining = if (contentLength < 0) Long.MAX_VALUE - position else contentLength - position
            val span = cache.getCachedLength(key, position, remaining)
            if (span <= 0) return position
            position += span
        }
        return position
    }

    private fun report(listener: Downloader.ProgressListener?, contentLength: Long) {
        listener ?: return
        val cachedBytes = cache.getCachedSpans(key).sumOf { it.length }
        // For example, 512 KiB cached of 2 MiB gives 25.0; an unknown or zero length reports an
        // unset percentage.
        val percent = if (contentLength > 0) (cachedBytes * 100.0 / contentLength).toFloat() else C.PERCENTAGE_UNSET.toFloat()
        listener.onProgress(contentLength, cachedBytes, percent)
    }

    private fun checkActive() {
        checkOwner()
        if (cancelled || !control.enabled(key)) throw CancellationException("Stream download stopped")
        if (Thread.currentThread().isInterrupted) throw InterruptedException()
    }

    override fun cancel() { cancelled = true }
    override fun remove() { control.change(cache, key, 2) }

    private companion object {
        const val PRIORITY_BYTES = 256L * 1024L
        const val BUFFER_SIZE = 64 * 1024
    }
}
