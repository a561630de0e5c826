/*
 * Runs a stream download in stages around a wrapped Downloader. It checks that the request is
 * still active and its directory usable, checks free space for non-HLS media, lets the delegate
 * fill the cache, then hands a cache-only source to DownloadDestinationFinalizer. The shared
 * cancelled flag is set by cancel() and read by checkActive between stages. Storage failures block
 * further writes, get reported, pause the download and are rethrown as an IOException.
 */
package com.example.streamingapp.data.media

import android.content.Context
import android.system.ErrnoException
import android.system.OsConstants
import androidx.media3.common.MimeTypes
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.ContentMetadata
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.media3.exoplayer.offline.DownloadService
import androidx.media3.exoplayer.offline.Downloader
import com.example.streamingapp.data.auth.AuthStore
import java.io.FileNotFoundException
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean

internal class StreamDownloader(
    private val context: Context,
    private val request: DownloadRequest,
    private val cache: SimpleCache,
    private val delegate: Downloader,
    private val cancelled: AtomicBoolean,
) : Downloader {
    override fun download(listener: Downloader.ProgressListener?) {
        val destinationStore = DownloadDirectoryStore(context)
        try {
            checkActive(cancelled, context, request)
            // A request with no stored directory fails with DIRECTORY_REQUIRED before anything is
            // fetched.
            val tree = destinationStore.tree(request.id)
                ?: throw DownloadStorageException(DownloadStorageProblem.DIRECTORY_REQUIRED)
            if (!destinationStore.hasPermission(tree)) {
                throw DownloadStorageException(DownloadStorageProblem.DIRECTORY_UNAVAILABLE)
            }
            // HLS playlist requests skip the space check and go straight to the delegate.
            if (request.mimeType != MimeTypes.APPLICATION_M3U8) {
                val key = request.customCacheKey ?: request.uri.toString()
                // Cached content-length metadata saves a network round trip; a negative value
                // means the length is unknown.
                val known = ContentMetadata.getContentLength(cache.getContentMetadata(key))
                val length = if (known >= 0L) {
                    known
                } else {
                    // Opening the upstream returns the resolved length, and the source is closed
                    // at once because only that number is needed.
                    val source = MovieBoxStreamDownloads.upstream(context).createDataSource()
                    try {
                        source.open(DataSpec.Builder().setUri(request.uri).build())
                    } finally {
                        source.close()
                    }
                }
                // Capped at the length, so 40 MiB of cached spans for a 30 MiB file counts as 30
                // MiB, and an unknown length caps it at zero.
                val cachedBytes = cache.getCachedSpans(key).sumOf { it.length }.coerceAtMost(
                    length.coerceAtLeast(0L),
                )
                val additional = if (length >= 0L) {
                    downloadWorkingBytes(length) - cachedBytes
                } else {
                    // Unknown length: require a 16 MiB reserve.
                    16L * 1024 * 1024
                }
                // A missing free-space figure counts as zero, so any positive requirement fails.
                val available = destinationStore.availableBytes(tree) ?: 0L
                if (available < additional) {
                    throw DownloadStorageException(DownloadStorageProblem.INSUFFICIENT_SPACE)
                }
            }
            delegate.download(listener)
            // Checked again after the delegate so that a cancel or account switch during caching
            // stops the run before finalizing.
            checkActive(cancelled, context, request)
            // No upstream factory is set, so this source reads only what the cache already holds.
            val sourceFactory = CacheDataSource.Factory()
                .setCache(cache)
                .setCacheReadDataSourceFactory(
                    MovieBoxStreamDownloads.storage(context).readFactory(),
                )
                .setUpstreamDataSourceFactory(null)
            DownloadDestinationFinalizer(
                context,
                cache,
                sourceFactory,
                destinationStore,
                MovieBoxStreamDownloads.upstream(context),
            ).finish(
                request,
                CheckActiveFunction(cancelled, context, request),
            )
        } catch (error: Exception) {
            // Taking at most 12 links also bounds a cause chain that loops.
            val causes = generateSequence<Throwable>(error) { it.cause }.take(12).toList()
            // An explicit DownloadStorageException wins; otherwise ENOSPC means no space, security
            // or missing-file errors mean the directory is unavailable, and anything else,
            // cancellation included, is rethrown unchanged.
            val problem = causes.filterIsInstance<DownloadStorageException>()
                .firstOrNull()?.problem
                ?: when {
                    causes.any {
                        it is ErrnoException && it.errno == OsConstants.ENOSPC
                    } -> DownloadStorageProblem.INSUFFICIENT_SPACE
                    causes.any { it is SecurityException || it is FileNotFoundException } ->
                        DownloadStorageProblem.DIRECTORY_UNAVAILABLE
                    else -> throw error
                }
            // Every resource key of this request gets its writes blocked with the same problem.
            DownloadDirectoryStore(context).resourceKeys(request.id).forEach {
                DownloadDirectoryStore(context).blockWrite(it, problem)
            }
            // If request.data does not decode, the problem is reported with empty content and
            // title ids.
            val metadata = decodeStreamDownloadMetadata(request.data)
            DownloadStorageGate.report(
                problem,
                metadata?.contentId.orEmpty(),
                metadata?.titleId.orEmpty(),
            )
            // A failing pause is ignored so the storage error below is still thrown.
            runCatching { MovieBoxStreamDownloads.pause(context, request.id) }
            // Stop reason used for storage problems.
            DownloadService.sendSetStopReason(
                context,
                MovieBoxDownloadService::class.java,
                request.id,
                10001,
                false,
            )
            throw IOException("Download storage unavailable", error)
        }
    }

    override fun cancel() {
        // The flag is set before the delegate is cancelled, so the next checkActive call also
        // stops.
        cancelled.set(true)
        delegate.cancel()
    }

    override fun remove() {
        delegate.remove()
        DownloadDirectoryStore(context).remove(request.id)
    }

    companion object {
        fun checkActive(
            cancelled: AtomicBoolean,
            context: Context,
            request: DownloadRequest,
        ) {
            // An explicit cancel and an interrupted worker thread both surface as
            // InterruptedException.
            if (cancelled.get() || Thread.currentThread().isInterrupted) {
                throw InterruptedException()
            }
            // The URI's account parameter must equal the scope derived from the current identity
            // key, or the download fails with an IOException.
            if (
                streamAccountScope(AuthStore(context).identityKey()) !=
                request.uri.getQueryParameter("account")
            ) {
                throw IOException("Download account changed")
            }
        }
    }
}
