/*
 * Renders a full-width text button in a lazy list that runs onEditorialMore, with a label chosen
 * by the editorialLoadingMore flag.
 */
package com.example.streamingapp.presentation.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Suppress("ktlint:standard:function-naming")
internal class EditorialMoreItem(
    private val editorialLoadingMore: Boolean,
    private val onEditorialMore: () -> Unit,
) {
    @Composable
    fun invoke(item: LazyItemScope) {
        TextButton(
            onClick = onEditorialMore,
            modifier = Modifier.fillMaxWidth(),
            enabled = !editorialLoadingMore,
        ) {
            EditorialMoreLabel(editorialLoadingMore)
        }
    }
}

/** The button's text: a loading note while the next editorial batch loads. */
@Composable
private fun EditorialMoreLabel(editorialLoadingMore: Boolean) {
    Text(
        text = if (editorialLoadingMore) "در حال بارگذاری…" else "بخش\u200cهای سینمایی بیشتر",
    )
}
