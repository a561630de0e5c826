/*
 * One playable link for an episode; quality and deliveryType may be null.
 */
package com.example.streamingapp.data.remote

data class EpisodeStreamLinkDto(
    val id: String,
    val label: String,
    val quality: String?,
    val url: String,
    val deliveryType: String?,
)
