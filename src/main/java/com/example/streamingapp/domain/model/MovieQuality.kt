/*
 * Describes one quality variant of a movie, with separate streaming and download URLs, its size in
 * bytes and its bandwidth in kbps.
 */
package com.example.streamingapp.domain.model

/**
 * Only deliveryType defaults to a concrete value; the other format fields default to null and the
 * subtitle lists default to empty.
 */
data class MovieQuality(
    val quality: String,
    val downloadUrl: String,
    val streamUrl: String,
    val sizeBytes: Long,
    val bandwidthKbps: Int,
    val deliveryType: String = "progressive",
    val container: String? = null,
    val videoCodec: String? = null,
    val downloadContainer: String? = null,
    val downloadDeliveryType: String? = null,
    val playbackSubtitles: List<CatalogSubtitle> = emptyList(),
    val downloadSubtitles: List<CatalogSubtitle> = emptyList()
)
