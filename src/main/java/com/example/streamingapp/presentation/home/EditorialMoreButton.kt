/*
 * Draws the full-width button that requests more editorial sections as a lazy-list item. One
 * loading flag, captured when the item is built, both disables the button and swaps its label.
 */
package com.example.streamingapp.presentation.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class EditorialMoreButton(
    private val editorialLoadingMore: Boolean,
    private val onEditorialMore: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        TextButton(
            onClick = onEditorialMore,
            modifier = Modifier.fillMaxWidth(),
            enabled = !editorialLoadingMore,
        ) {
            Text(
                text = if (editorialLoadingMore) "در حال بارگذاری…" else "بخش\u200cهای سینمایی بیشتر",
            )
        }
    }
}
