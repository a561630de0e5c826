/*
 * Wraps a Media3 HLS downloader so that every network read, cache read and cache write first
 * passes one shared check, allow, which can stop a transfer midway. The check and the cancel and
 * remove overrides share two flags held in closures. After cancel, every later guarded call
 * throws, and remove switches the check off only while it runs. Cache keys come from each spec's
 * key or URI, combined with the account read from the request URI.
 */
package com.example.streamingapp.data.media

import androidx.media3.common.MimeTypes
import androidx.media3.datasource.DataSink
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.FileDataSource
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.offline.DefaultDownloaderFactory
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.media3.exoplayer.offline.Downloader
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.atomic.AtomicBoolean

internal fun authorizedHlsDownloader(
    request: DownloadRequest,
    cache: Cache,
    upstream: DataSource.Factory,
    control: StreamCacheControl = StreamCacheControl(),
    onResource: (cacheKey: String) -> Unit = {},
    storage: AuthenticatedCacheStorage? = null,
    checkActive: () -> Unit,
): Downloader {
    // Only HLS playlist requests are accepted; anything else fails with IllegalArgumentException
    // before any wrapper is built.
    require(request.mimeType == MimeTypes.APPLICATION_M3U8)
    // A query parameter that is missing or cannot be read becomes empty, which the
    // one-or-more-character pattern in allow rejects, so such a request fails on its first guarded
    // call.
    val account = runCatching { request.uri.getQueryParameter("account") }.getOrNull().orEmpty()
    val cancelled = AtomicBoolean(false)
    val removing = AtomicBoolean(false)
    // Skipped while removing so cached data can still be cleaned up.
    fun allow() {
        if (removing.get()) return
        if (request.uri.scheme != "mbx" ||
            request.uri.host != "download" ||
            !account.matches(Regex("[A-Za-z0-9_-]+"))
        ) {
            throw IOException("Offline HLS requires an account-bound download handle")
        }
        // Interruption of the current thread counts as cancellation; this reaches segment work
        // because the executor below runs each task on the thread that called download.
        if (cancelled.get() || Thread.currentThread().isInterrupted) {
            throw InterruptedIOException("HLS download cancelled")
        }
        checkActive()
        // The whole request URI string is passed, so pausing is decided for each download handle.
        if (!control.enabled(request.uri.toString())) {
            throw InterruptedIOException("HLS download paused or removed")
        }
    }
    fun guarded(source: DataSource): DataSource = object : DataSource by source {
        override fun open(dataSpec: DataSpec): Long {
            allow()
            return source.open(dataSpec)
        }

        override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
            allow()
            return source.read(buffer, offset, length)
        }
    }
    fun guardedFactory(factory: DataSource.Factory): DataSource.Factory = DataSource.Factory {
        guarded(factory.createDataSource())
    }
    val gatedUpstream = guardedFactory(upstream)
    val dataSource = CacheDataSource.Factory()
        .setCache(cache)
        .setFlags(CacheDataSource.FLAG_BLOCK_ON_CACHE)
        .setCacheKeyFactory { spec -> (spec.key ?: spec.uri.toString()).protectedMediaCacheKey(account) }
        .setUpstreamDataSourceFactory(gatedUpstream)
        .setCacheReadDataSourceFactory(
            guardedFactory(storage?.readFactory() ?: FileDataSource.Factory()),
        )
        .setCacheWriteDataSinkFactory {
            val sink = control.sinkFactory(cache, storage?.sinkFactory()).createDataSink()
            object : DataSink by sink {
                override fun open(dataSpec: DataSpec) {
                    allow()
                    // allow runs again after the callback, since cancellation or a pause may be
                    // set while caller code runs.
                    onResource(dataSpec.key ?: dataSpec.uri.toString())
                    allow()
                    sink.open(dataSpec)
                }

                override fun write(buffer: ByteArray, offset: Int, length: Int) {
                    allow()
                    sink.write(buffer, offset, length)
                }
            }
        }
    // The executor runs each task inline rather than handing it to another thread.
    val delegate = DefaultDownloaderFactory(dataSource) { it.run() }.createDownloader(request)
    return object : Downloader {
        override fun download(progressListener: Downloader.ProgressListener?) {
            // Checking before the delegate starts means a cancelled or paused request never
            // reaches it.
            allow()
            delegate.download(progressListener)
        }

        override fun cancel() {
            // The flag is set before delegating, so any guarded read still in flight throws on its
            // next call.
            cancelled.set(true)
            delegate.cancel()
        }

        override fun remove() {
            // The finally block clears the flag even when removal throws, so later guarded calls
            // are checked again.
            removing.set(true)
            try {
                delegate.remove()
            } finally {
                removing.set(false)
            }
        }
    }
}
