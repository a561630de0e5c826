/*
 * Holds a social playlist's editorial content as an immutable value: text blurbs, a spoiler
 * setting, title ids in order and cover media.
 */
package com.example.streamingapp.domain.model.social

import com.example.streamingapp.data.editorial.EditorialMedia
import com.example.streamingapp.data.editorial.EditorialPlaylistCover

/**
 * Every property has a default, so a no-argument instance is valid; spoiler starts as "NONE".
 */
data class SocialPlaylistEditorialMetadata(
    val contentUid: String = "",
    val revision: Int = 0,
    val introduction: String? = null,
    val theme: String? = null,
    val summary: String? = null,
    val spoiler: String = "NONE",
    val orderedTitleUids: List<String> = emptyList(),
    val categoryUid: String? = null,
    val detailVariant: String? = null,
    val cover: EditorialPlaylistCover? = null,
    val coverAssets: List<EditorialMedia> = emptyList(),
)
