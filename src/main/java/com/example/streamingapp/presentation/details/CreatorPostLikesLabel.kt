/*
 * Shows a post's like count as a thumbs-up icon followed by the count formatted by
 * toPersianDigits; the RowScope receiver means it can only be called inside a Row.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.example.streamingapp.domain.model.social.SocialPlaylistCreatorPost
import com.example.streamingapp.presentation.theme.toPersianDigits

@Composable
internal fun RowScope.CreatorPostLikesLabel(post: SocialPlaylistCreatorPost) {
    Icon(Icons.Filled.ThumbUp, contentDescription = null)
    // The leading space keeps the number off the icon.
    Text(" ${post.likesCount.toPersianDigits()}")
}
