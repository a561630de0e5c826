/*
 * Holds fixed short-page labels and an icon as shared composable lambdas: two row-scoped texts for
 * row-content slots, one plain icon lambda.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.VideoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared composable lambdas used by the short page.
object ComposableSingletonsEditorialShortPageKt {
    internal val spoilerViewLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "نمایش با اطلاع از اسپویل"
        )
    }

    /**
     * A 14sp line height over 10sp text spaces wrapped lines apart; white is fixed, not taken from
     * the theme.
     */
    internal val fullCaptionLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "کپشن کامل و منبع",
            color = Color.White,
            fontSize = 10.sp,
            lineHeight = 14.sp
        )
    }

    /**
     * The content description names the icon for screen readers; size 19dp and white tint stay
     * fixed regardless of theme.
     */
    internal val titlesAndPlaylistsIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.VideoLibrary,
            contentDescription = "عنوان‌ها و پلی‌لیست‌های این ویدیو",
            modifier = Modifier.`size`(19.dp),
            tint = Color.White
        )
    }
}
