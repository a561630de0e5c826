/*
 * Renders one of two fixed text labels as row content, chosen only by a flag that is fixed when
 * the instance is built.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Label of the outlined button that switches between the poster view and the full list.
internal class PlaylistPresentationItemsLambda(private val showFullList: Boolean) {
    @Composable
    operator fun invoke(
        rowScope: RowScope
    ) {
            // Since showFullList cannot change, a new instance is needed to switch labels.
            Text(
                text = if (showFullList) "بازگشت به نمای تصویری"
                else "نمایش فهرست کامل فیلم‌ها و سریال‌ها"
            )

    }
}
