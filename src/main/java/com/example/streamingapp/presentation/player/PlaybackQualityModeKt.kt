/*
 * Chooses the stream URL the player opens and which qualities can be picked by hand. A fixed pin
 * is honoured only while its URL is still offered. Otherwise the first HLS entry wins, then direct
 * files are filtered and ranked by estimated bitrate.
 */
package com.example.streamingapp.presentation.player

import com.example.streamingapp.domain.model.MovieQuality

internal fun initialPlaybackQualityMode(
    explicitSource: String?,
    downloadedSource: String?,
): PlaybackQualityMode {
    // An explicit source wins over a downloaded one, and blank strings count as absent.
    val source = explicitSource?.takeIf { it.isNotBlank() }
        ?: downloadedSource?.takeIf { it.isNotBlank() }
    return if (source == null) PlaybackQualityMode.Auto
    else PlaybackQualityMode.Fixed(source)
}

/**
 * The first run of 3 or 4 digits wins, so "1080p" gives 1080. Named labels are mapped only when
 * there are no digits.
 */
internal fun MovieQuality.manualHeight(): Int? =
    Regex("\\d{3,4}").find(quality)?.value?.toIntOrNull()
        ?: when (quality.lowercase()) {
            "4k", "uhd" -> 2160
            "fhd", "fullhd" -> 1080
            "hd" -> 720
            "sd" -> 480
            else -> null
        }

/**
 * HLS entries are selectable only when a height can be read from their label.
 */
internal fun MovieQuality.isManualQualitySelectable(): Boolean =
    streamUrl.isNotBlank() &&
        (!deliveryType.equals("hls", ignoreCase = true) || manualHeight() != null)

internal fun choosePlaybackStream(
    mode: PlaybackQualityMode,
    qualities: List<MovieQuality>,
    bandwidthBps: Long,
    durationSeconds: Int,
    fallback: String,
): String {
    // A pin stays valid if it matches any stream or download URL, or equals the fallback.
    if (mode is PlaybackQualityMode.Fixed && qualities.any {
            it.streamUrl == mode.streamUrl || it.downloadUrl == mode.streamUrl
        } || mode is PlaybackQualityMode.Fixed && fallback.isNotBlank() && fallback == mode.streamUrl
    ) {
        return (mode as PlaybackQualityMode.Fixed).streamUrl
    }
    val playable = qualities.filter { it.streamUrl.isNotBlank() }
    // Prefer the adaptive HLS ladder before ranking direct files.
    val hls = playable.firstOrNull { it.deliveryType.equals("hls", ignoreCase = true) }
    if (hls != null) return hls.streamUrl
    if (playable.isEmpty()) return fallback
    // Each filter falls back to the previous list when it would leave nothing.
    val compatible = playable.filterNot {
        it.videoCodec.equals("hevc", ignoreCase = true) ||
            it.quality.contains("x265", true) ||
            it.quality.contains("hevc", true)
    }.ifEmpty { playable }
    val container = compatible.filter {
        it.container.equals("mp4", true) ||
            it.quality.contains("mp4", true)
    }.ifEmpty { compatible }
    // Keeps a 25% margin, so 8,000,000 bps allows up to 6,000,000.
    val budget = (bandwidthBps.coerceAtLeast(0L) * 0.75).toLong()
    // Takes the highest bitrate within the budget, or else the lowest bitrate overall.
    return container.sortedBy { it.estimatedBitrate(durationSeconds) }
        .lastOrNull { it.estimatedBitrate(durationSeconds) <= budget }?.streamUrl
        ?: container.sortedBy { it.estimatedBitrate(durationSeconds) }.first().streamUrl
}

/**
 * Declared bandwidth beats size over duration, so 1,000,000,000 bytes over 4000 s gives 2,000,000
 * bps. Label guesses come last.
 */
private fun MovieQuality.estimatedBitrate(durationSeconds: Int): Long = when {
    bandwidthKbps > 0 -> bandwidthKbps * 1_000L
    sizeBytes > 0L && durationSeconds > 0 -> sizeBytes * 8L / durationSeconds
    quality.contains("2160", true) || quality.contains("4k", true) -> 12_000_000L
    quality.contains("1440", true) -> 8_000_000L
    quality.contains("1080", true) -> 5_000_000L
    quality.contains("720", true) -> 2_500_000L
    quality.contains("480", true) -> 900_000L
    quality.contains("360", true) -> 600_000L
    else -> 2_500_000L
}
