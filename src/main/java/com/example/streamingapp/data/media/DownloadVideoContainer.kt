/*
 * Picks the file extension for a downloaded video or HLS resource. A declared container name is
 * normalised against a fixed list of allowed extensions. downloadedVideoContainer first looks at
 * the header bytes, so a signature decides the family, and the declared value only chooses between
 * related extensions or applies when no signature matches. hlsDownloadResourceExtension checks its
 * own markers, then reuses that detection and falls back to ts instead of bin.
 */
package com.example.streamingapp.data.media

import java.util.Locale

internal val downloadVideoExtensions = setOf(
    "mkv","mp4","webm","m3u8","mov","avi","m4v","ts","m2ts","mts","flv","wmv","asf","mpg","mpeg","m2v","3gp","3g2","ogv","ogg","vob","f4v","mxf","rm","rmvb","divx","h264","hevc","h265","av1","m4a","bin")

/**
 * Trims, lowercases with the root locale, strips one leading dot and maps three long names to
 * extensions, then returns null for anything outside the list: " .Matroska" gives mkv and "exe"
 * gives null.
 */
internal fun normalizedDownloadContainer(value: String): String? = value
    .trim()
    .lowercase(Locale.ROOT)
    .removePrefix(".")
    .let {
        when (it) {
            "matroska" -> "mkv"
            "quicktime" -> "mov"
            "mpegts" -> "ts"
            else -> it
        }
    }
    .takeIf { it in downloadVideoExtensions }

/**
 * Returns an empty string when the range runs past the array, so a short header simply fails every
 * signature comparison.
 */
private fun ByteArray.ascii(offset: Int, length: Int) =
    if (size >= offset + length) String(this, offset, length, Charsets.ISO_8859_1) else ""

// Looks for the EBML DocType element (0x42 0x82, size 0x84) and checks for "webm".
private fun ByteArray.webmDocType(): Boolean {
    var offset = 4
    // Scans at most up to offset 256, starting at offset 4; reading the four characters after a
    // match relies on ascii returning empty when they would run off the end.
    val end = minOf(size - 5, 256)
    while (offset < end) {
        if (this[offset] == 0x42.toByte() && this[offset + 1] == 0x82.toByte() && this[offset + 2] == 0x84.toByte()) {
            return ascii(offset + 3, 4) == "webm"
        }
        offset++
    }
    return false
}

internal fun downloadedVideoContainer(header: ByteArray, declared: String): String = when {
    header.size >= 4 && header[0] == 0x1A.toByte() && header[1] == 0x45.toByte()
        && header[2] == 0xDF.toByte() && header[3] == 0xA3.toByte() ->
        if (header.webmDocType()) "webm" else "mkv"
    header.ascii(4, 4) == "ftyp" -> when {
        header.ascii(8, 4).startsWith("qt") -> "mov"
        // Within a family the declared value only chooses a sibling, so brand "3g2a" declared as
        // mp4 still yields 3gp.
        header.ascii(8, 4).startsWith("3g") -> normalizedDownloadContainer(declared)?.takeIf { it in setOf("3gp","3g2") } ?: "3gp"
        else -> normalizedDownloadContainer(declared)?.takeIf { it in setOf("mp4","m4v","f4v","m4a") } ?: "mp4"
    }
    header.ascii(0, 4) == "RIFF" && header.ascii(8, 4) == "AVI " -> "avi"
    header.ascii(0, 3) == "FLV" -> "flv"
    header.ascii(0, 4) == "OggS" -> normalizedDownloadContainer(declared)?.takeIf { it in setOf("ogg","ogv") } ?: "ogv"
    // Requires more than 188 bytes because index 188 is read.
    header.size > 188 && header[0] == 0x47.toByte() && header[188] == 0x47.toByte() -> "ts"
    else -> normalizedDownloadContainer(declared) ?: "bin"
}

internal fun hlsDownloadResourceExtension(header: ByteArray): String {
    val text = header.take(12).toByteArray().toString(Charsets.ISO_8859_1)
    return when {
        // This check comes first, so any 16-byte header is named key whatever its content.
        header.size == 16 -> "key"
        text.startsWith("WEBVTT") -> "vtt"
        // Compares the four characters that follow the first four bytes.
        text.drop(4).startsWith("styp") || text.drop(4).startsWith("moof") -> "m4s"
        text.startsWith("ID3") -> "aac"
        else -> downloadedVideoContainer(header, "").takeUnless { it == "bin" } ?: "ts"
    }
}
