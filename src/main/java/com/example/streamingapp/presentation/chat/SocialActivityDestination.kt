/*
 * Where tapping a social activity or review-feed item leads: a review, a playlist or a title, each
 * by its public uid, which `uid` gives whatever the kind.
 */
package com.example.streamingapp.presentation.chat

sealed interface SocialActivityDestination {
    val uid: String

    data class Review(val reviewUid: String) : SocialActivityDestination {
        override val uid: String get() = reviewUid
    }

    data class Playlist(val playlistUid: String) : SocialActivityDestination {
        override val uid: String get() = playlistUid
    }

    data class Title(val titleUid: String) : SocialActivityDestination {
        override val uid: String get() = titleUid
    }
}
