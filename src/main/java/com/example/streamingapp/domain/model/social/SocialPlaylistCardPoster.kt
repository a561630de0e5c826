/*
 * One poster entry on a playlist card, with posterUrl defaulting to empty.
 */
package com.example.streamingapp.domain.model.social

data class SocialPlaylistCardPoster(
    val titleUid: String,
    val title: String,
    val posterUrl: String = ""
)
