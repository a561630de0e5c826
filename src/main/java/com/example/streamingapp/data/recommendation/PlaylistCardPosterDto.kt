/*
 * Holds one title's uid, name, poster URL and content type for a playlist card.
 */
package com.example.streamingapp.data.recommendation

data class PlaylistCardPosterDto(
    val titleUid: String? = null,
    val title: String? = null,
    val posterUrl: String? = null,
    val contentType: String? = null,
)
