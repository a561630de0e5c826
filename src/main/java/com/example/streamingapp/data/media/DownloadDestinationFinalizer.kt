/*
 * Copies a finished download out of the media cache into a user-chosen document tree, as either
 * one progressive video file or an HLS folder of rewritten playlists and segments, plus subtitle
 * files. finish decides which outputs are still missing and walks playlists recursively through
 * collectResource to gather every cached resource. It then checks free space and writes each
 * resource under a hidden temporary name, fsyncs it and renames it. Every created document is
 * recorded as pending in the directory store, so cleanupPending can delete it on failure or before
 * a retry. Final URIs are committed only after everything has been published.
 */
package com.example.streamingapp.data.media

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.OpenableColumns
import android.system.Os
import android.system.OsConstants
import androidx.core.net.toUri
import androidx.media3.common.C
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.ContentMetadata
import androidx.media3.datasource.DataSource
import androidx.media3.exoplayer.offline.DownloadRequest
import java.io.FileDescriptor
import java.io.IOException
import java.net.URI

internal class DownloadDestinationFinalizer(
    private val context: Context,
    private val cache: Cache,
    private val readers: DataSource.Factory,
    private val directories: DownloadDirectoryStore,
    private val subtitleReaders: DataSource.Factory = readers,
) {
    /**
     * Returns quietly when the id is not registered, or when the video and every subtitle already
     * have final URIs. Any failure after pending documents exist deletes them and rethrows.
     */
    fun finish(request: DownloadRequest, checkActive: () -> Unit) {
        val id = request.id
        if (!directories.registered(id)) return
        val metadata = request.data.decodeStreamDownloadMetadata()
            ?: throw IOException("Missing download metadata")
        // The video key and the subtitle keys derived from it come from this one value, so later
        // runs find the same final URIs.
        val videoKey = request.customCacheKey ?: request.uri.toString()
        var final = directories.finalUri(videoKey)
        // Only subtitles without a recorded final URI are written, so a retry after the video was
        // published adds just the missing subtitles.
        val subtitles = metadata.subtitles.filter {
            directories.finalUri(downloadedSubtitleKey(videoKey, it)) == null
        }
        if (final != null && subtitles.isEmpty()) return
        val tree = directories.tree(id)
            ?: throw DownloadStorageException(DownloadStorageProblem.DIRECTORY_UNAVAILABLE)
        if (!directories.hasPermission(tree)) {
            throw DownloadStorageException(DownloadStorageProblem.DIRECTORY_UNAVAILABLE)
        }
        // Deletes documents left by an earlier failed attempt before any new ones are created.
        cleanupPending(id)
        val hls = metadata.deliveryType == "hls"
        val resources = linkedMapOf<String, Resource>()
        // When the video is already published, resources stays empty and only subtitles are
        // written.
        if (final == null) collectResource(resources, checkActive, metadata, videoKey, hls)
        directories.register(id, resources.keys + subtitles.map { downloadedSubtitleKey(videoKey, it) })
        // Sums cached span lengths over all resources. For example, 100 MiB of video plus 5 MiB of
        // playlists needs at least 121 MiB free. A null availableBytes counts as zero, so the
        // check then fails.
        val bytes = resources.keys.sumOf { key -> cache.getCachedSpans(key).sumOf { it.length } }
        // Require 16 MiB of headroom beyond the cached bytes.
        if ((directories.availableBytes(tree) ?: 0L) < bytes + 16_777_216L) {
            throw DownloadStorageException(DownloadStorageProblem.INSUFFICIENT_SPACE)
        }

        val resolver = context.contentResolver
        // The HLS folder is rebuilt from the existing index document's id up to its last '/', or
        // created fresh and marked pending. Progressive files go straight into the tree root.
        val collection = when {
            hls && final != null -> DocumentsContract.buildDocumentUriUsingTree(
                tree,
                DocumentsContract.getDocumentId(final).substringBeforeLast('/'),
            )
            hls -> directories.create(
                tree,
                DocumentsContract.Document.MIME_TYPE_DIR,
                downloadDocumentName(
                    downloadFileName(metadata.title, metadata.seasonNumber, metadata.episodeNumber, "m3u8")
                        .removeSuffix(".m3u8") + " - ${metadata.quality}",
                ),
            ).also { directories.addPending(id, it) }
            else -> DocumentsContract.buildDocumentUriUsingTree(
                tree,
                DocumentsContract.getTreeDocumentId(tree),
            )
        }
        // All names are chosen before any writing because playlist rewriting must look up the
        // local names of siblings not yet written. The root playlist is always index.m3u8, and
        // other HLS resources take the first 24 characters of the key's digest.
        val names = linkedMapOf<String, String>()
        resources.forEach { (key, resource) ->
            names[key] = if (!hls) {
                downloadDocumentName(metadata.copy(
                    container = downloadedVideoContainer(resource.header, metadata.container),
                ).fileName())
            } else if (key == videoKey) {
                "index.m3u8"
            } else {
                "${directories.digest(key).take(24)}.${resource.manifest?.let { "m3u8" } ?: hlsDownloadResourceExtension(resource.header)}"
            }
        }
        val finals = linkedMapOf<String, Uri>()
        try {
            resources.forEach { (key, resource) ->
                checkActive()
                val name = names.getValue(key)
                // Written under a hidden temporary name, then renamed once complete.
                val pending = DocumentsContract.createDocument(
                    resolver,
                    collection,
                    "application/octet-stream",
                    ".$name.finalizing",
                ) ?: throw IOException("Cannot create playable download")
                // Recorded before writing so an exception mid-copy deletes the partial document.
                directories.addPending(id, pending)
                val descriptor = resolver.openFileDescriptor(pending, "rw")!!
                descriptor.use {
                    if (resource.manifest != null) {
                        // Each playlist reference maps to a local name through
                        // protectedMediaCacheKey, the same transform collectResource used to build
                        // the keys, so lookups line up.
                        val body = portableDownloadManifest(resource.manifest.toString(Charsets.UTF_8), key) {
                            names[protectedMediaCacheKey(it, metadata.accountScope)]
                        }.toByteArray()
                        directories.preserveManifest(key, resource.manifest)
                        it.fileDescriptor.write(body, body.size)
                    } else {
                        val input = readers.createDataSource()
                        try {
                            // Each span is written at the offset it has in the cache, so span
                            // order does not affect the result.
                            cache.getCachedSpans(key).forEach { span ->
                                checkActive()
                                Os.lseek(it.fileDescriptor, span.position, OsConstants.SEEK_SET)
                                input.open(DataSpec.Builder()
                                    .setUri(key.toUri()).setKey(key)
                                    .setPosition(span.position).setLength(span.length).build())
                                try {
                                    // Reads are clamped to what remains of the span. A 300 KiB
                                    // span reads 128, 128, then 44 KiB.
                                    val buffer = ByteArray(128 * 1024)
                                    var remaining = span.length
                                    while (remaining > 0) {
                                        checkActive()
                                        val read = input.read(buffer, 0, minOf(buffer.size.toLong(), remaining).toInt())
                                        // Reaching end of input before the span length means the
                                        // cache lost data. The catch below deletes the partial
                                        // file.
                                        if (read == C.RESULT_END_OF_INPUT) throw IOException("Incomplete cached file")
                                        it.fileDescriptor.write(buffer, read)
                                        remaining -= read
                                    }
                                } finally {
                                    input.close()
                                }
                            }
                        } finally {
                            input.close()
                        }
                    }
                    // Flushed before the rename so the visible name never points at unflushed
                    // data.
                    Os.fsync(it.fileDescriptor)
                }
                // A cancellation here leaves the file under its hidden name, where cleanup removes
                // it.
                checkActive()
                val published = DocumentsContract.renameDocument(resolver, pending, name)
                    ?: throw IOException("Cannot publish completed file")
                // The renamed URI is also recorded as pending, so a later failure in this attempt
                // deletes already-published files too.
                directories.addPending(id, published)
                finals[key] = published
            }
            if (final == null) final = finals.getValue(videoKey)
            if (subtitles.isNotEmpty()) {
                // Subtitle names follow the video's actual display name, falling back to the
                // computed name and then fileName(metadata).
                val videoName = resolver.query(final, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                    ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
                    ?: names[videoKey] ?: metadata.fileName()
                subtitles.forEach { subtitle ->
                    checkActive()
                    val source = subtitleReaders.createDataSource()
                    val body = readDownloadSubtitle(source, subtitle, metadata.accountScope, checkActive)
                    // Counts earlier subtitles with the same language in the full list. For [en,
                    // fr, en], the second English track gets index 1.
                    val languageIndex = metadata.subtitles
                        .takeWhile { it.id != subtitle.id }
                        .count { it.language == subtitle.language }
                    val name = downloadedSubtitleName(videoName, subtitle, languageIndex)
                    val pending = DocumentsContract.createDocument(
                        resolver,
                        collection,
                        "application/octet-stream",
                        ".$name.finalizing",
                    ) ?: throw IOException("Cannot create downloaded subtitle")
                    directories.addPending(id, pending)
                    resolver.openFileDescriptor(pending, "rw")!!.use { descriptor ->
                        descriptor.fileDescriptor.write(body, body.size)
                        Os.fsync(descriptor.fileDescriptor)
                    }
                    checkActive()
                    val published = DocumentsContract.renameDocument(resolver, pending, name)
                        ?: throw IOException("Cannot publish downloaded subtitle")
                    directories.addPending(id, published)
                    finals[downloadedSubtitleKey(videoKey, subtitle)] = published
                }
            }
            // Commits only after every file is published. removePart failures are swallowed so
            // they cannot undo a finished download.
            directories.commitFinals(id, finals)
            finals.keys.forEach { runCatching { directories.removePart(it) } }
        } catch (error: Exception) {
            cleanupPending(id)
            throw error
        }
    }

    /**
     * Depth-first walk that stores a key before visiting its references. Repeated or cyclic
     * references are therefore visited once, and the map lists each playlist before its children,
     * with the root first.
     */
    private fun collectResource(
        output: LinkedHashMap<String, Resource>,
        checkActive: () -> Unit,
        metadata: StreamDownloadMetadata,
        key: String,
        mightBePlaylist: Boolean,
    ) {
        if (key in output) return
        checkActive()
        val spans = cache.getCachedSpans(key)
        if (spans.isEmpty()) throw IOException("Downloaded resource is incomplete")
        // A header is read only when the cache holds the start of the resource, up to 2048 bytes.
        // Otherwise it is empty.
        val header = if (spans.first().position == 0L) {
            readBytes(key, 0, minOf(2_048L, spans.first().length).toInt())
        } else byteArrayOf()
        // Playlist size comes from cache metadata, or else the end of the last span. It must be
        // between 1 byte and 4 MiB.
        val manifest = if (mightBePlaylist && header.toString(Charsets.UTF_8).startsWith("#EXTM3U")) {
            val length = ContentMetadata.getContentLength(cache.getContentMetadata(key))
                ?.takeIf { it >= 0 }
                ?: spans.last().let { it.position + it.length }
            if (length !in 1L..4L * 1024 * 1024) throw IOException("Invalid offline playlist size")
            readBytes(key, 0, length.toInt())
        } else null
        output[key] = Resource(key, manifest, header)
        // Tag lines contribute their URI="..." values, and other lines are taken whole. Blank
        // lines fall into the tag branch and match nothing. Each reference is resolved against the
        // playlist's key.
        manifest?.toString(Charsets.UTF_8)?.lineSequence()?.forEach { line ->
            val references = if (line.isBlank() || line.startsWith('#')) {
                Regex("URI=\"([^\"]+)\"").findAll(line).map { it.groupValues[1] }.toList()
            } else listOf(line.trim())
            references.forEach { reference ->
                collectResource(
                    output,
                    checkActive,
                    metadata,
                    protectedMediaCacheKey(URI(key).resolve(reference).toString(), metadata.accountScope),
                    mightBePlaylist = true,
                )
            }
        }
    }

    /**
     * Deleted in reverse order, so files go before the directory created earlier. Delete failures
     * are ignored and the pending list is always cleared.
     */
    private fun cleanupPending(id: String) {
        directories.pending(id).toList().asReversed().forEach {
            runCatching { DocumentsContract.deleteDocument(context.contentResolver, it) }
        }
        directories.clearPending(id)
    }

    /**
     * Loops over short reads until exactly length bytes are filled.
     */
    private fun readBytes(key: String, position: Long, length: Int): ByteArray {
        val source = readers.createDataSource()
        return try {
            source.open(DataSpec.Builder()
                .setUri(key.toUri()).setKey(key).setPosition(position).setLength(length.toLong()).build())
            ByteArray(length).also { bytes ->
                var offset = 0
                while (offset < length) {
                    val read = source.read(bytes, offset, length - offset)
                    if (read == C.RESULT_END_OF_INPUT) throw IOException("Incomplete cached header")
                    offset += read
                }
            }
        } finally {
            source.close()
        }
    }

    private fun FileDescriptor.write(bytes: ByteArray, length: Int) {
        var offset = 0
        // Os.write may write fewer bytes than asked, so this loops until all length bytes are
        // written.
        while (offset < length) offset += Os.write(this, bytes, offset, length - offset)
    }

    /**
     * manifest is non-null only for playlists. header may be empty when the resource start was not
     * cached.
     */
    private data class Resource(
        val key: String,
        val manifest: ByteArray?,
        val header: ByteArray,
    )
}
