/*
 * Fetches subtitle tracks for offline downloads and works out where they are stored. The storage
 * key hashes the subtitle's id and logical URI. The file name is built from the video name,
 * language, copy index and MIME type. readDownloadSubtitle checks the resolved URI before passing
 * it to readCaptionBytes, which reads through a Media3 DataSource into memory under a 4 MiB cap
 * and calls checkActive before opening and before every read.
 */
package com.example.streamingapp.data.media

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import com.example.streamingapp.domain.model.CatalogSubtitle
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.security.MessageDigest

internal const val MAX_DOWNLOAD_SUBTITLES = 32
/**
 * Upper bound of 4,194,304 bytes, applied both to the length reported by open and to the running
 * total of bytes read.
 */
private const val MAX_SUBTITLE_BYTES = 4 * 1024 * 1024

internal fun downloadedSubtitleKey(root: String, subtitle: CatalogSubtitle): String {
    // Hex-encodes the SHA-256 of the id and logical URI joined by a newline, giving 64 lowercase
    // characters, so the same subtitle always maps to the same key under a given root.
    val digest = MessageDigest.getInstance("SHA-256")
        .digest("${subtitle.id}\n${subtitle.logicalUri}".toByteArray())
        .joinToString("") { "%02x".format(it) }
    return "$root#subtitle-$digest"
}

internal fun downloadedSubtitleName(video: String, subtitle: CatalogSubtitle, index: Int): String {
    // Drops only the last extension, so "show.s1.mkv" becomes "show.s1"; a name without a dot is
    // kept whole.
    val base = video.substringBeforeLast('.', video)
    // A language that is missing, or is not 1 to 23 letters, digits or hyphens, falls back to
    // "und".
    val language = subtitle.language.orEmpty().takeIf { it.matches(Regex("[A-Za-z0-9-]{1,23}")) } ?: "und"
    val extension = when (subtitle.mimeType) {
        "application/x-subrip" -> "srt"
        "text/x-ssa" -> "ass"
        "application/ttml+xml" -> "ttml"
        else -> "vtt"
    }
    // The first subtitle gets no suffix and index 1 gives ".2", so "film.mp4" with language "en"
    // and SubRip becomes "film.en.2.srt" before the final name pass.
    val suffix = if (index == 0) "" else ".${index + 1}"
    return downloadDocumentName("$base.$language$suffix.$extension")
}

@Throws(IOException::class)
internal fun readDownloadSubtitle(
    source: DataSource,
    subtitle: CatalogSubtitle,
    account: String,
    checkActive: () -> Unit
): ByteArray {
    val uri = Uri.parse(streamUriForScope(subtitle.logicalUri, account))
    // Only mbx URIs with host play or download are read; anything else fails before the source is
    // opened.
    if (uri.scheme != "mbx" || uri.host !in setOf("play", "download")) {
        throw IOException("Invalid download subtitle")
    }
    return readCaptionBytes(source, uri, checkActive)
}

internal fun readCaptionBytes(source: DataSource, uri: Uri, checkActive: () -> Unit): ByteArray {
    val spec = DataSpec.Builder().setUri(uri).build()
    try {
        checkActive()
        val length = source.open(spec)
        // LENGTH_UNSET passes this check; a reported length of zero or one over the cap is
        // rejected without reading.
        if (length == 0L || length > MAX_SUBTITLE_BYTES) throw IOException("Invalid download subtitle size")
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(32 * 1024)
        while (true) {
            checkActive()
            val read = source.read(buffer, 0, buffer.size)
            if (read == C.RESULT_END_OF_INPUT) break
            // A non-positive count other than end of input aborts the read, and so does a chunk
            // that would push the total past the cap.
            if (read <= 0 || out.size() + read > MAX_SUBTITLE_BYTES) throw IOException("Invalid download subtitle size")
            out.write(buffer, 0, read)
        }
        // An empty body fails, and when open reported a length the byte count must match it
        // exactly.
        if (out.size() == 0 || (length != C.LENGTH_UNSET.toLong() && out.size().toLong() != length)) {
            throw IOException("Incomplete download subtitle")
        }
        return out.toByteArray()
    } finally {
        source.close()
    }
}
