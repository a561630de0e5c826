/*
 * Identifies one person shown on a card; the avatar image is optional.
 */
package com.example.streamingapp.presentation.components

data class PlaylistFace(
    val uid: String,
    val displayName: String,
    val avatarUrl: String? = null,
)
