/*
 * Returns the last position of the most recently watched movie matching either uid, floored at
 * zero; no match gives 0.
 */
package com.example.streamingapp.domain.model.chat

fun ChatDetails.lastClosedPositionMs(contentUid: String): Long =
    playedMovies
        .filter { movie -> movie.contentPublicUid == contentUid || movie.publicUid == contentUid }
        .maxByOrNull { movie -> movie.watchedAt ?: 0L }
        ?.lastPositionMs
        ?.coerceAtLeast(0L)
        ?: 0L
