package com.example.streamingapp.domain.model

/**
 * A media attachment with an optional thumbnail and title.
 */
data class MediaAsset(
    val id: String,
    val type: MediaAssetType,
    val url: String,
    val thumbnailUrl: String? = null,
    val title: String? = null,
)
