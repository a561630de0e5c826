/*
 * Holds like, comment and save counts for a playlist, each defaulting to zero.
 */
package com.example.streamingapp.data.editorial

data class EditorialPlaylistStats(
    val likes: Int = 0,
    val comments: Int = 0,
    val saves: Int = 0
)
