/*
 * Chooses a feed item's navigation target in priority order: review, playlist, title, else null.
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.domain.model.social.SocialReviewFeedItem

internal fun SocialReviewFeedItem.socialActivityDestination(): SocialActivityDestination? = when {
    // A comment with a blank reviewUid falls through to the playlist or title checks.
    kind in setOf("MOVIE_COMMENT", "SERIES_COMMENT") && reviewUid.isNotBlank() ->
        SocialActivityDestination.Review(reviewUid)
    !context.playlistUid.isNullOrBlank() -> SocialActivityDestination.Playlist(context.playlistUid)
    !context.titleUid.isNullOrBlank() -> SocialActivityDestination.Title(context.titleUid)
    else -> null
}
