/*
 * Holds two fixed 12sp Persian labels for the reel information list, both scoped to LazyItemScope
 * so they can be emitted as lazy list items.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Shared composable lambdas used by the reel information list.
object ComposableSingletonsEditorialReelInformationKt {
    /**
     * Bold sets this heading apart from the plain message below, which shares its size.
     */
    internal val relatedTitlesHeading: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "عنوان‌های مرتبط",
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }

    internal val noAttachmentsMessage: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "عنوان یا پلی‌لیستی به این ریلز پیوست نشده است.",
            fontSize = 12.sp
        )
    }
}
