/*
 * Stores one reusable composable that draws the outlined ArrowUpward icon with a fixed content
 * description.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowUpward
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The white tint is fixed and ignores the theme, so the icon shows only against a darker
 * background; the size is pinned at 21dp.
 */
internal val ComposableSingletonsEditorialSocialInteractionsKt2: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Outlined.ArrowUpward,
                contentDescription = "ارسال نظر",
                modifier = Modifier.size(21.dp),
                tint = Color.White
            )
}
