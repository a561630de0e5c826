/*
 * Stores one reusable composable that draws the cinemaCommentIcon vector with a fixed content
 * description, at the default Icon size and tint.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.example.streamingapp.presentation.components.cinemaCommentIcon

internal val ComposableSingletonsEditorialSocialInteractionsKt1: @Composable () -> Unit = {
        Icon(
            imageVector = cinemaCommentIcon,
            contentDescription = "نظرات"
        )
}
