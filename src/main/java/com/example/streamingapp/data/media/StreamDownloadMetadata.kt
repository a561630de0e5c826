/*
 * Describes a downloaded title by its ids, title, quality, source and start position, with
 * optional episode, delivery, container and subtitle details; every field after startPositionMs
 * has a default, so callers must pass only the first six.
 */
package com.example.streamingapp.data.media

import com.example.streamingapp.domain.model.CatalogSubtitle

data class StreamDownloadMetadata(
    val contentId: String,
    val titleId: String,
    val title: String,
    val quality: String,
    val source: String,
    val startPositionMs: Long,
    val accountScope: String = "",
    val posterUrl: String = "",
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
    val previousSources: List<String> = emptyList(),
    val optInVersion: Long = 0L,
    val deliveryType: String = "",
    val durationSeconds: Int = 0,
    val container: String = "",
    val subtitles: List<CatalogSubtitle> = emptyList(),
)
