/*
 * Pairs a poster URL with its loaded bitmap and is visible only within this file.
 */
package com.example.streamingapp.presentation.components

import androidx.compose.ui.graphics.ImageBitmap

internal data class PreparedPlaylistPoster(
    val url: String,
    val bitmap: ImageBitmap,
)
