package com.example.streamingapp.presentation.player

import com.example.streamingapp.domain.model.MovieQuality

// Source identity: the rendition the user picked in the quality sheet, not the
// stream that happened to resolve first. Restored by `assetUid` whenever one
// is known; otherwise falls back to matching quality, delivery, container and
// codec.
data class SavedPlaybackSelection(
    val assetUid: String?,
    val quality: String,
    val delivery: String,
    val container: String?,
    val codec: String?
)

// First non-blank source, in order of precedence.
fun initialCurrentPlaybackSource(explicit: String?, resumed: String?, downloaded: String?): String? =
    listOfNotNull(explicit, resumed, downloaded).firstOrNull { !it.isBlank() }

// Extracts the asset uid from an "mbx://play/<uid>" source, or null if the source has another form.
fun playbackAssetUid(source: String): String? =
    source.takeIf { it.startsWith("mbx://play/") }
        ?.removePrefix("mbx://play/")
        ?.takeIf { Regex("[A-Za-z0-9_-]{1,191}").matches(it) }

fun resolveSavedPlaybackSelection(saved: SavedPlaybackSelection?, sources: List<MovieQuality>): String? {
    if (saved == null) return null
    // Blank stream URLs are dropped first, so neither the uid path nor the fallback can return an
    // empty source.
    val playable = sources.filter { !it.streamUrl.isBlank() }
    val assetUid = saved.assetUid
    // A saved uid with no matching source falls through to the quality fallback rather than
    // returning null.
    if (assetUid != null) {
        val byAsset = playable.firstOrNull { playbackAssetUid(it.streamUrl) == assetUid }
        if (byAsset != null) return byAsset.streamUrl
    }
    val sameQuality = playable.filter { it.quality == saved.quality }
    // Nulls must equal nulls here; if no same-quality source matches all three fields, the first
    // same-quality source wins, and the result is null when none has the quality.
    val match = sameQuality.firstOrNull {
        it.deliveryType == saved.delivery &&
            it.container == saved.container &&
            it.videoCodec == saved.codec
    } ?: sameQuality.firstOrNull()
    return match?.streamUrl
}
