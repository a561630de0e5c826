/*
 * Shows one fixed note in small label type, using the theme's onSurfaceVariant color, as an item
 * in a lazy list.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.example.streamingapp.presentation.theme.MovieBoxColors

@Composable
internal fun LazyItemScope.FeedFilterHeader(
    colors: MovieBoxColors,
) {
    // The text is hard-coded, so it does not follow the device locale.
    Text(
        text = "فیلتر روی فعالیت‌های دریافت‌شده اعمال می‌شود",
        color = colors.onSurfaceVariant,
        style = MaterialTheme.typography.labelSmall,
    )
}
