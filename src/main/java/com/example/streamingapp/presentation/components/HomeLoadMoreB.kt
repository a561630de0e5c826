/*
 * Draws the load-more slot of a lazy list. It shows a small spinner while loading, and otherwise
 * shows a text button that runs the current load-more callback.
 */
package com.example.streamingapp.presentation.components

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text

internal class HomeLoadMoreB(
    private val loadingMore: Boolean,
    private val currentLoadMore: androidx.compose.runtime.State<(() -> Unit)?>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        if (loadingMore) {
            CircularProgressIndicator(
                modifier = Modifier
                    .padding(12.dp)
                    .size(24.dp),
            )
        } else {
            // This is keyed on the State object, not its value. The lambda survives recompositions
            // but still calls whichever callback the State holds at click time, and a null
            // callback makes the click do nothing.
            val action = remember<() -> Unit>(currentLoadMore) { {
                currentLoadMore.value?.invoke()
            } }
            androidx.compose.material3.TextButton(
                onClick = action,
                content = loadMoreLabelB,
            )
        }
    }
}

/** The label of the load-more button. */
private val loadMoreLabelB: @Composable RowScope.() -> Unit = { Text("بیشتر") }
