/*
 * Stores one reusable composable that draws the outlined SentimentSatisfiedAlt icon with a fixed
 * content description for accessibility services.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.SentimentSatisfiedAlt
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Size is fixed at 19dp, and the tint is a hard-coded ARGB colour, so the icon does not follow the
 * app theme's content colour.
 */
internal val ComposableSingletonsEditorialSocialInteractionsKt10: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.SentimentSatisfiedAlt,
            contentDescription = "ایموجی",
            modifier = Modifier.size(19.dp),
            tint = Color(0xFF9EABBD)
        )
}
