/*
 * Copies a finished download out of the download cache into a document the caller chose, reading
 * 128 KiB chunks from a cache-only source. Before each chunk it stops on coroutine cancellation,
 * when the current identity differs from the one that owns the download, or when the URI's control
 * mode is 2.
 */
package com.example.streamingapp.data.media

import android.content.Context
import android.net.Uri
import androidx.media3.common.C
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.offline.Download
import com.example.streamingapp.data.auth.AuthStore
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import androidx.media3.datasource.DataSourceInputStream
import androidx.media3.exoplayer.offline.DownloadRequest
import java.io.InputStream

internal suspend fun exportDownloadFile(
    context: Context,
    item: Download,
    destination: Uri,
    owned: MovieBoxStreamDownloads.OwnedDownload,
) {
    MovieBoxStreamDownloads.upstream(context)
        .authorizeCachedUri(item.request.uri)
    MovieBoxStreamDownloads.storage(context).ensureMigrated()
    val source = CacheDataSource.Factory()
        .setCache(MovieBoxStreamDownloads.downloadCache(context))
        .setCacheReadDataSourceFactory(
            MovieBoxStreamDownloads.storage(context).readFactory(),
        )
        .setUpstreamDataSourceFactory(null)
        .createDataSource()
    try {
        // The key falls back to the URI string exactly as in StreamDownloader, so the lookup finds
        // the spans that the download cached.
        source.open(
            DataSpec.Builder()
                .setUri(item.request.uri)
                .setKey(item.request.customCacheKey ?: item.request.uri.toString())
                .build(),
        )
        val resolver = context.contentResolver
        // Mode "wt" truncates an existing document, and a null stream from the resolver throws
        // NullPointerException before any copying starts.
        resolver.openOutputStream(destination, "wt")!!.use { destinationStream ->
            val buffer = ByteArray(128 * 1024)
            while (true) {
                currentCoroutineContext().ensureActive()
                if (AuthStore(context).identityKey() != owned.identity) {
                    throw IllegalStateException(
                        "Check failed.",
                    )
                }
                if (MovieBoxStreamDownloads.control(context)
                        .mode(item.request.uri.toString()) == 2
                ) {
                    throw IllegalStateException(
                        "Check failed.",
                    )
                }
                val read = source.read(buffer, 0, buffer.size)
                // Copying ends only at end of input.
                if (read == C.RESULT_END_OF_INPUT) {
                    break
                }
                destinationStream.write(buffer, 0, read)
            }
        }
    } finally {
        // Closed even when opening or copying throws.
        source.close()
    }
}

/**
 * Opens a finished download as a stream over the same cache-only source: the cached URI is
 * authorized and storage migrated first, and every read stops once the identity that owns the
 * download is no longer current or the URI's control mode turns to 2.
 */
internal object DownloadCacheReader {
    fun openOwned(
        context: Context,
        request: DownloadRequest,
        download: Download,
        identity: String,
    ): InputStream? {
        MovieBoxStreamDownloads.upstream(context).authorizeCachedUri(request.uri)
        MovieBoxStreamDownloads.storage(context).ensureMigrated()
        val source = CacheDataSource.Factory()
            .setCache(MovieBoxStreamDownloads.downloadCache(context))
            .setCacheReadDataSourceFactory(MovieBoxStreamDownloads.storage(context).readFactory())
            .setUpstreamDataSourceFactory(null)
            .createDataSource()
        // The key falls back to the URI string as the downloaders do, so the spans they cached
        // are found.
        val input = DataSourceInputStream(
            source,
            DataSpec.Builder()
                .setUri(request.uri)
                .setKey(request.customCacheKey ?: request.uri.toString())
                .build(),
        )
        return object : InputStream() {
            private fun checkOwner() {
                check(AuthStore(context).identityKey() == identity)
                check(MovieBoxStreamDownloads.control(context).mode(request.uri.toString()) != 2)
            }

            override fun read(): Int {
                checkOwner()
                return input.read()
            }

            override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
                checkOwner()
                return input.read(buffer, offset, length)
            }

            override fun close() = input.close()
        }
    }
}
