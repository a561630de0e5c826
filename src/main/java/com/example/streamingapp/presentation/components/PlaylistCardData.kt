/*
 * Holds everything one playlist card can show; only uid and title are required, while lists
 * default to empty, optional texts to null, counts to zero, and the item count is shown by
 * default.
 */
package com.example.streamingapp.presentation.components

data class PlaylistCardData(
    val uid: String,
    val title: String,
    val subtitle: String = "",
    val badge: String? = null,
    val posterUrls: List<String> = emptyList(),
    val itemCount: Int = 0,
    val ownerName: String? = null,
    val ownerAvatarUrl: String? = null,
    val rating: Double? = null,
    val isSaved: Boolean = false,
    val rotatingTexts: List<String> = emptyList(),
    val engagementFaces: List<PlaylistFace> = emptyList(),
    val previewPosterUrls: List<String> = emptyList(),
    val showItemCount: Boolean = true,
    val durationLabel: String? = null,
)
