/*
 * Renders a full-width text button as a lazy-list item that asks for more editorial sections. Its
 * label and enabled state come only from the loading flag passed in at construction.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class EditorialMoreItem(
    private val editorialLoadingMore: Boolean,
    private val onEditorialMore: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        TextButton(
            onClick = onEditorialMore,
            modifier = Modifier.fillMaxWidth(),
            enabled = !editorialLoadingMore
        ) {
            Text(
                if (editorialLoadingMore) "در حال بارگذاری…" else "بخش‌های سینمایی بیشتر"
            )
        }
    }
}
