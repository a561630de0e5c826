/*
 * Reads this index's preferred playback metadata for an identity and content id by delegating to
 * MovieBoxStreamDownloads.preferredSource, returning null if there is none.
 */
package com.example.streamingapp.data.media

import androidx.media3.exoplayer.offline.DownloadIndex

internal suspend fun DownloadIndex.readPreferredPlaybackSource(
    identityKey: String,
    contentId: String,
): StreamDownloadMetadata? = MovieBoxStreamDownloads.preferredSource(
    this,
    identityKey,
    contentId,
)
