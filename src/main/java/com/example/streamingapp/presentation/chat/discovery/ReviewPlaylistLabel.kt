/*
 * Renders the text of a review's playlist link: a fixed prefix followed by the title of the
 * playlist from the review's context.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.example.streamingapp.domain.model.social.SocialReviewFeedItem

private class ReviewPlaylistLabel(
    private val review: SocialReviewFeedItem,
) {

    @Composable
    operator fun invoke(scope: RowScope) {
        Text(
            text = "مشاهده پلی\u200cلیست ${review.context.playlistTitle.orEmpty()}",
        )
    }
}
