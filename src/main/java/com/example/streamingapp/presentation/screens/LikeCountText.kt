/*
 * Shows the review's like count inside a label; the RowScope receiver means it can only be called
 * from Row content.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.example.streamingapp.domain.model.Review

@Composable
internal fun RowScope.LikeCountText(
    review: Review,
) {
    Text(
        text = "پسندیدم (${review.likes})",
    )
}
