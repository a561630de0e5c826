/*
 * Shows a post's dislike count as a thumbs-down icon and the count passed through toPersianDigits.
 * It mirrors CreatorPostLikesLabel and must sit inside a Row.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ThumbDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.example.streamingapp.domain.model.social.SocialPlaylistCreatorPost
import com.example.streamingapp.presentation.theme.toPersianDigits

@Composable
internal fun RowScope.CreatorPostDislikesLabel(post: SocialPlaylistCreatorPost) {
    // No contentDescription, since the adjacent count text carries the meaning.
    Icon(Icons.Filled.ThumbDown, contentDescription = null)
    Text(" ${post.dislikesCount.toPersianDigits()}")
}
