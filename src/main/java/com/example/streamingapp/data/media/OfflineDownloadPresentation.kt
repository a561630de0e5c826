/*
 * Converts stored download metadata into domain objects for offline playback without catalog data.
 * The movie and quality are filled from the metadata, with blank or zero defaults for everything
 * else. Subtitles are returned only when their local files exist for the current account.
 */
package com.example.streamingapp.data.media

import android.content.Context

import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.domain.model.CatalogSubtitle
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.MovieQuality

/** Rebuilds the UI entity from valid manifest metadata without requiring an active catalog. */
fun StreamDownloadMetadata.offlineMovie(): Movie =
    Movie(
        contentId,
        if (contentId == titleId) "movie" else "series_episode",
        title,
        "",
        posterUrl,
        posterUrl,
        "",
        source,
        "",
        "",
        durationSeconds,
        0,
        0.0,
        "",
        false,
        0,
        seasonNumber = seasonNumber,
        episodeNumber = episodeNumber,
    )

/**
 * The stored source becomes the stream URL, while token expiry and stream id stay zero.
 */
fun StreamDownloadMetadata.offlineQuality(): MovieQuality = MovieQuality(
    quality = quality,
    downloadUrl = "",
    streamUrl = source,
    sizeBytes = 0,
    bandwidthKbps = 0,
    deliveryType = deliveryType,
)

/** Rebuilds only the subtitles that are both finished and owned by the active account. */
fun StreamDownloadMetadata.localSubtitles(context: Context): List<CatalogSubtitle> {
    // Metadata written under another account yields no subtitles.
    if (accountScope != streamAccountScope(AuthStore(context).identityKey())) return emptyList()
    val manifest = streamUriForScope(source, accountScope)
    val store = DownloadDirectoryStore(context)
    return subtitles.mapNotNull { subtitle ->
        val localUri = store.finalUri(downloadedSubtitleKey(manifest, subtitle))
        // A subtitle with no final local file is dropped rather than kept with its remote URL.
        subtitle.copy(logicalUri = localUri?.toString() ?: return@mapNotNull null)
    }
}
