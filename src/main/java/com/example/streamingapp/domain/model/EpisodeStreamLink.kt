/*
 * Immutable stream source for an episode; quality is optional and deliveryType defaults to "hls".
 */
package com.example.streamingapp.domain.model

data class EpisodeStreamLink(
    val id: String,
    val label: String,
    val quality: String? = null,
    val url: String,
    val deliveryType: String = "hls"
)
