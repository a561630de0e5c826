/*
 * Holds one cover slide: a media uid, a title uid and an artwork kind.
 */
package com.example.streamingapp.data.editorial

data class EditorialPlaylistCoverSlide(
    val mediaUid: String = "",
    val titleUid: String = "",
    val artwork: String = "POSTER",
)
