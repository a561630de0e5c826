/*
 * Draws the dislike icon for a creator post. It uses the theme's error color only when myReaction
 * is exactly "DISLIKE", and onSurfaceVariant for any other value, including null.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ThumbDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

import com.example.streamingapp.domain.model.social.SocialPlaylistCreatorPost

@Composable
internal fun CreatorPostDislikeIcon(post: SocialPlaylistCreatorPost) {
    Icon(
        Icons.Filled.ThumbDown,
        contentDescription = "نپسندیدن نوشته",
        tint = if (post.myReaction == "DISLIKE") {
            MaterialTheme.colorScheme.error
        } else {
            MaterialTheme.colorScheme.onSurfaceVariant
        },
    )
}
