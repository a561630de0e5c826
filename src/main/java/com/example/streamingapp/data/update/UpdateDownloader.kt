/*
 * Downloads an update package into a partial file in the update directory, in fixed-size HTTP
 * range chunks, and returns that file once it holds the manifest's full size. A metadata store
 * records which manifest the partial file belongs to, so a later call can resume from the file's
 * length. Retries back off exponentially, and any growth of the file restores the retry budget.
 * Fatal conditions surface as UpdateOperationException with a failure reason.
 */
package com.example.streamingapp.data.update

import com.example.streamingapp.domain.update.UpdateFailureReason
import com.example.streamingapp.domain.update.UpdateManifest
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

class UpdateDownloader(
    private val httpClient: UpdateHttpClient,
    private val updateDirectory: File,
    private val metadataStore: DownloadMetadataStore,
    private val availableBytes: () -> Long = { updateDirectory.usableSpace },
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : UpdateDownloadService {
    override suspend fun download(
        manifest: UpdateManifest,
        onProgress: (bytesRead: Long, bytesTotal: Long) -> Unit
    ): File = withContext(ioDispatcher) {
    updateDirectory.mkdirs()
    val partial = File(updateDirectory, "moviebox-update-${manifest.versionCode}.apk.part")
    val final = File(updateDirectory, "moviebox-update-${manifest.versionCode}.apk")
    // Files from other versions that share the update filename prefix are removed, so only this
    // version's files remain.
    cleanupOtherVersions(partial, final)
    val metadata = DownloadMetadata.from(manifest)
    // A stored record that differs from this manifest means the partial bytes belong to another
    // download, so they are discarded rather than resumed.
    if (metadataStore.load() != metadata) {
        partial.delete()
        metadataStore.clear()
    }
    final.delete()
    // For example, with sizeBytes of 10 MiB and a 3 MiB partial file, the download resumes at 3
    // MiB; a partial file of 10 MiB or more is deleted and the download restarts at 0.
    val start = if (partial.length() in 1 until manifest.sizeBytes) partial.length() else 0L
    if (partial.length() >= manifest.sizeBytes) {
        partial.delete()
        ensureStorage(manifest.sizeBytes, 0L)
    } else {
        ensureStorage(manifest.sizeBytes, start)
    }
    // Saved before any bytes are written, so an interrupted run can be matched and resumed later.
    metadataStore.save(metadata)
    var offset = start
    var highWater = start
    var attempts = 0
    while (offset < manifest.sizeBytes) {
        // For example, with offset 8 MiB and size 10 MiB, chunkEnd is 8 + min(4, 2) = 10 MiB, and
        // the inclusive request end is 10 MiB minus one byte.
        val chunkEnd = offset + minOf(CHUNK_BYTES, manifest.sizeBytes - offset)
        var append = false
        try {
            httpClient.executeRange(manifest.apkUrl, offset, chunkEnd - 1).use { response ->
                if (response.code in RETRYABLE_STATUS) throw IOException("Update HTTP ${response.code}")
                // 206 resumes the requested range; 200 restarts from the beginning with the whole file
                append = response.code == 206
                val expectedEnd = chunkEnd - 1
                // A 206 response is accepted only if its Content-Range exactly matches the
                // requested start, end and total, and any Content-Length equals the chunk length.
                val contentRange = response.code == 206 &&
                    CONTENT_RANGE.matchEntire(response.contentRange.orEmpty())?.let { range ->
                        range.groupValues[1].toLongOrNull() == offset &&
                            range.groupValues[2].toLongOrNull() == expectedEnd &&
                            range.groupValues[3].toLongOrNull() == manifest.sizeBytes &&
                            response.contentLength?.let { it == chunkEnd - offset } != false
                    } == true
                if (response.code == 200 && response.contentLength != null && response.contentLength != manifest.sizeBytes) {
                    throw UpdateOperationException(UpdateFailureReason.DOWNLOAD_FAILED)
                }
                if (response.code != 200 && !contentRange) throw UpdateOperationException(UpdateFailureReason.DOWNLOAD_FAILED)
                RandomAccessFile(partial, "rw").use { raf ->
                    if (append) raf.seek(offset) else raf.setLength(0)
                    var written = if (append) offset else 0L
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    while (true) {
                        currentCoroutineContext().ensureActive()
                        val read = response.body.read(buffer)
                        if (read < 0) break
                        if (read == 0) throw IOException("Empty update body read")
                        // Rejects a read that would pass the chunk end (206) or the full size
                        // (200), and first truncates the file back to where this response began
                        // writing.
                        if (read > (if (append) chunkEnd else manifest.sizeBytes) - written) {
                            raf.setLength(if (append) offset else 0L)
                            throw UpdateOperationException(UpdateFailureReason.SIZE_MISMATCH)
                        }
                        raf.write(buffer, 0, read)
                        written += read
                        onProgress(written, manifest.sizeBytes)
                    }
                    if (written != if (append) chunkEnd else manifest.sizeBytes) throw IOException("Incomplete update response")
                }
            }
            // Taken from the file length because a 200 response may have rewritten the whole file.
            offset = partial.length()
            if (offset > highWater) {
                highWater = offset
                attempts = 0
            }
        } catch (error: UpdateOperationException) {
            // Rethrown as is so the catch-all below does not wrap it again.
            throw error
        } catch (error: CancellationException) {
            // Lets coroutine cancellation propagate instead of being reported as a download
            // failure.
            throw error
        } catch (error: IOException) {
            // TLS handshake and peer verification errors are not retried.
            if (error is SSLHandshakeException || error is SSLPeerUnverifiedException) throw UpdateOperationException(UpdateFailureReason.DOWNLOAD_FAILED, error)
            offset = partial.length()
            // Progress since the last failure resets the retry budget
            if (offset > highWater) {
                highWater = offset
                attempts = 0
            }
            if (offset >= manifest.sizeBytes || ++attempts >= MAX_DOWNLOAD_ATTEMPTS) throw UpdateOperationException(UpdateFailureReason.DOWNLOAD_FAILED, error)
            // The delay doubles with each attempt: 500 ms, 1000 ms, then 2000 ms; the fourth
            // consecutive failure without progress throws instead.
            delay(500L shl (attempts - 1))
        } catch (error: Exception) {
            throw UpdateOperationException(UpdateFailureReason.DOWNLOAD_FAILED, error)
        }
    }
    partial
}

    private fun ensureStorage(total: Long, offset: Long) {
        // Needs room for the remaining bytes plus the larger of the full size and the install
        // overhead: total 20 MiB at offset 5 MiB needs 15 + 20 = 35 MiB.
        if (availableBytes() < total - offset + maxOf(total, INSTALL_OVERHEAD_BYTES)) {
            throw UpdateOperationException(UpdateFailureReason.INSUFFICIENT_STORAGE)
        }
    }

    private fun cleanupOtherVersions(activePartial: File, activeFinal: File) {
        updateDirectory.listFiles().orEmpty().forEach {
            if (it.name.startsWith("moviebox-update-") && it != activePartial && it != activeFinal) it.delete()
        }
    }

    private companion object {
        const val CHUNK_BYTES = 4L * 1024 * 1024
        const val INSTALL_OVERHEAD_BYTES = 16L * 1024 * 1024
        const val MAX_DOWNLOAD_ATTEMPTS = 4
        /**
         * Statuses treated as transient and retried as IOException.
         */
        val RETRYABLE_STATUS = setOf(408, 429, 500, 502, 503, 504)
        val CONTENT_RANGE = Regex("bytes ([0-9]+)-([0-9]+)/([0-9]+)")
    }
}
