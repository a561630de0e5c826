/*
 * Builds the social card summary used to reference one of the user's own playlists.
 */
package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.domain.model.Playlist
import com.example.streamingapp.domain.model.social.SocialPlaylistCardPoster
import com.example.streamingapp.domain.model.social.SocialPlaylistSummary

/**
 * Uses the stored referenceCard when present. Otherwise it copies the playlist's fields and turns
 * each poster preview into a card poster, with the poster's titleUid and an empty title.
 */
internal fun Playlist.referenceCardData(): SocialPlaylistSummary =
    referenceCard ?: SocialPlaylistSummary(
        playlistUid = id,
        title = name,
        bannerUrl = bannerUrl,
        visibility = visibility,
        itemCount = itemCount,
        description = description,
        publishedAt = createdAt,
        cardPosters = posterPreviews.map { poster ->
            SocialPlaylistCardPoster(
                titleUid = poster.titleUid,
                title = "",
                posterUrl = poster.posterUrl,
            )
        },
    )
