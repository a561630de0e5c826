/*
 * Wraps another DataSource so that any requested range is fetched as a series of separate delegate
 * opens, each at most STREAM_CACHE_WINDOW_BYTES long. Each window is read completely into one
 * reused buffer before read() hands out its bytes. open() works out the remaining length from
 * cache metadata and the request, then prefetches the first window. read() drains the buffer and
 * calls fillWindow() for the next window, which opens, reads and closes the delegate through
 * openWindow() and closeWindow(). Content-Range totals and exact-end 416 responses are written to
 * the cache as the content length, so later opens start with a known size.
 */
package com.example.streamingapp.data.media

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSourceException
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.TransferListener
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.ContentMetadata
import androidx.media3.datasource.cache.ContentMetadataMutations
import java.io.IOException
import java.io.InterruptedIOException

const val STREAM_CACHE_WINDOW_BYTES = 256L * 1024L

/**
 * A full-resource DataSpec is loaded as individual bounded windows of
 * [STREAM_CACHE_WINDOW_BYTES]. When Content-Range exposes the object size,
 * Content-Length metadata is published to the cache from that HTTP response.
 * A 416 response whose Content-Range total equals the current position is
 * treated as the end of the stream.
 */
internal class BoundedStreamDataSource(
    private val delegate: DataSource,
    private val cache: Cache,
    private val onPosition: (key: String, position: Long) -> Unit = { _, _ -> },
    private val checkActive: () -> Unit = {},
) : DataSource {
    private var request: DataSpec? = null
    private var position = 0L
    // Bytes still to hand out for this request, or -1 while the end is unknown; 0 makes read()
    // report end of input.
    private var remaining = -1L
    // Bytes the open delegate window may still deliver; never above the buffer size, so reads into
    // windowBuffer cannot overrun it.
    private var windowRemaining = 0L
    private val windowBuffer = ByteArray(STREAM_CACHE_WINDOW_BYTES.toInt())
    private var bufferedOffset = 0
    private var bufferedCount = 0
    // Set before delegate.open, so closeWindow() still closes the delegate when open throws;
    // cleared so the delegate is closed only once.
    private var windowOpen = false

    override fun addTransferListener(transferListener: TransferListener) =
        delegate.addTransferListener(transferListener)

    override fun open(dataSpec: DataSpec): Long {
        close()
        checkActive()
        request = dataSpec
        position = dataSpec.position
        val contentLength = ContentMetadata.getContentLength(
            cache.getContentMetadata(dataSpec.key ?: dataSpec.uri.toString()),
        )
        if (contentLength >= 0 && position > contentLength) {
            throw DataSourceException(PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE)
        }
        // Example: cached length 1000, position 200 and request length 500 give remaining min(800,
        // 500) = 500; position 1200 would throw out of range instead.
        remaining = if (contentLength >= 0) {
            (contentLength - position).coerceAtLeast(0)
        } else {
            -1L
        }
        if (dataSpec.length != C.LENGTH_UNSET.toLong()) {
            remaining = if (remaining < 0) dataSpec.length else minOf(remaining, dataSpec.length)
        }
        // The first window is fetched here so HTTP errors surface from open(), and a Content-Range
        // in that response can replace remaining.
        if (remaining != 0L) fillWindow()
        // With no requested length this returns the count learned from the first window: an
        // unknown cache length with Content-Range total 1000 at position 0 returns 1000.
        return dataSpec.length.takeUnless { it == C.LENGTH_UNSET.toLong() } ?: remaining
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        checkActive()
        if (length == 0) return 0
        if (remaining == 0L) return C.RESULT_END_OF_INPUT
        if (bufferedOffset == bufferedCount) fillWindow()
        if (bufferedOffset == bufferedCount) return C.RESULT_END_OF_INPUT
        val count = minOf(length, bufferedCount - bufferedOffset)
        windowBuffer.copyInto(buffer, offset, bufferedOffset, bufferedOffset + count)
        bufferedOffset += count
        position += count
        if (remaining >= 0) remaining -= count
        return count
    }

    override fun getUri(): Uri? = request?.uri

    // remaining is reset to 0 even when closing the delegate throws, so read() after close()
    // returns end of input.
    override fun close() {
        try {
            closeWindow()
        } finally {
            request = null
            remaining = 0
            position = 0
            bufferedOffset = 0
            bufferedCount = 0
        }
    }

    // Buffers one window, then rewinds position and remaining so that read()
    // advances them as the buffered bytes are handed out.
    private fun fillWindow() {
        val committed = position
        bufferedOffset = 0
        bufferedCount = 0
        try {
            checkActive()
            if (Thread.currentThread().isInterrupted) {
                throw InterruptedIOException()
            }
            openWindow()
            // Stops when the window is full, the known length is used up, or an exact-end 416
            // during open has already closed the window.
            while (windowOpen && windowRemaining > 0 && remaining != 0L) {
                checkActive()
                if (Thread.currentThread().isInterrupted) {
                    throw InterruptedIOException()
                }
                val read = try {
                    delegate.read(windowBuffer, bufferedCount, windowRemaining.toInt())
                } catch (e: HttpDataSource.InvalidResponseCodeException) {
                    if (!acceptExactEof(e)) throw e
                    C.RESULT_END_OF_INPUT
                }
                if (read == C.RESULT_END_OF_INPUT) {
                    remaining = 0L
                    break
                }
                // A zero-byte read would otherwise loop forever, because neither position nor
                // windowRemaining would move.
                if (read == 0) throw IOException("Stream made no progress")
                bufferedCount += read
                position += read
                windowRemaining -= read
                if (remaining >= 0) remaining -= read
            }
            closeWindow()
            // Example: remaining 1000 and 1000 bytes buffered leave 0 after the loop; adding
            // bufferedCount back restores 1000 for read() to count down.
            if (remaining >= 0) remaining += bufferedCount
            position = committed
        } catch (error: Throwable) {
            bufferedOffset = 0
            bufferedCount = 0
            try {
                closeWindow()
            } catch (closeError: Throwable) {
                error.addSuppressed(closeError)
            }
            request = null
            remaining = 0
            throw error
        }
    }

    private fun openWindow() {
        val source = checkNotNull(request)
        onPosition(source.key ?: source.uri.toString(), position)
        // Example: 300 KiB still known gives a 256 KiB window; 100 bytes gives 100; an unknown
        // length gives the full window size.
        windowRemaining = remaining.takeIf { it >= 0L }
            ?.let { minOf(STREAM_CACHE_WINDOW_BYTES, it) }
            ?: STREAM_CACHE_WINDOW_BYTES
        val windowed = source.buildUpon()
            .setPosition(position)
            .setLength(windowRemaining)
            .setFlags(fragmentedCacheFlags(source.flags))
            .build()
        windowOpen = true
        try {
            delegate.open(windowed)
            val total = delegate.responseHeaders.entries
                .firstOrNull { (name, _) -> name.equals("Content-Range", ignoreCase = true) }
                ?.value
                ?.firstOrNull()
                ?.contentRangeTotal()
            // The Content-Range total replaces remaining, capped at the end of the requested
            // range: request at 0 with length 500, window at 256 and total 1000 give min(744, 244)
            // = 244.
            if (total != null && total >= position) {
                var resourceRemaining = total - position
                if (source.length >= 0) {
                    resourceRemaining = minOf(
                        resourceRemaining,
                        source.position + source.length - position,
                    )
                }
                remaining = resourceRemaining
                windowRemaining = minOf(windowRemaining, resourceRemaining)
                cache.applyContentMetadataMutations(
                    source.key ?: source.uri.toString(),
                    ContentMetadataMutations().also { ContentMetadataMutations.setContentLength(it, total) },
                )
            }
        } catch (error: Throwable) {
            try {
                closeWindow()
            } catch (closeError: Throwable) {
                error.addSuppressed(closeError)
            }
            // An exact-end 416 from open is swallowed with the window already closed, so
            // fillWindow() buffers nothing and sees remaining 0.
            if (!acceptExactEof(error)) throw error
        }
    }

    private fun closeWindow() {
        if (!windowOpen) return
        windowOpen = false
        delegate.close()
    }

    private fun acceptExactEof(error: Throwable): Boolean {
        if (
            error !is HttpDataSource.InvalidResponseCodeException ||
            error.responseCode != 416
        ) return false
        val range = error.headerFields.entries
            .firstOrNull { (name, _) -> name.equals("Content-Range", ignoreCase = true) }
            ?.value
            ?.singleOrNull()
            ?.takeIf { it.matches(Regex("""bytes \*/[0-9]+""")) }
            ?.substringAfter('/')
            ?.toLongOrNull()
        if (range != position) return false
        remaining = 0
        cache.applyContentMetadataMutations(
            checkNotNull(request).let { it.key ?: it.uri.toString() },
            ContentMetadataMutations().also { ContentMetadataMutations.setContentLength(it, position) },
        )
        return true
    }
}
