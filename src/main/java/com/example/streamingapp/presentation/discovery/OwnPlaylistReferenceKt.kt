/*
 * Builds the social card summary used to reference one of the user's own playlists.
 */
package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.domain.model.Playlist
import com.example.streamingapp.domain.model.social.SocialPlaylistCardPoster
import com.example.streamingapp.domain.model.social.SocialPlaylistSummary

/**
 * Uses the stored referenceCard when present. Otherwise it copies the playlist's fields and turns
 * each poster preview into a card poster, with titleUid as the content uid and an empty content
 * type.
 */
internal fun Playlist.referenceCardData(): SocialPlaylistSummary =
    referenceCard ?: SocialPlaylistSummary(
        id = id,
        name = name,
        bannerUrl = bannerUrl,
        visibility = visibility,
        itemCount = itemCount,
        description = description,
        createdAt = createdAt,
        posters = posterPreviews.map { poster ->
            SocialPlaylistCardPoster(
                contentPublicUid = poster.titleUid,
                contentType = "",
                posterUrl = poster.posterUrl,
            )
        },
    )
