/*
 * Describes one playlist category; its parent, playlist count and latest publish time default to
 * null.
 */
package com.example.streamingapp.data.editorial

data class PlaylistCategory(
    val uid: String = "",
    val title: String = "",
    val description: String = "",
    val imageUrl: String = "",
    val parentUid: String? = null,
    val parentTitle: String? = null,
    val playlistCount: Int? = null,
    val latestPublishedAt: String? = null,
)
