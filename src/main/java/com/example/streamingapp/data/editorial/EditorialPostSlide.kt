/*
 * One slide's media uid, with the titles and playlists linked to it.
 */
package com.example.streamingapp.data.editorial

data class EditorialPostSlide(
    val mediaUid: String = "",
    val linkedTitleUids: List<String> = emptyList(),
    val linkedPlaylistUids: List<String> = emptyList(),
)
