/*
 * Turns a per-item span function into the index-based form a lazy grid span callback takes, by
 * looking up the item at that index.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

// Maps a grid index to the span of the item at that index.
public class ItemSpanLookup(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<*>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The grid's span scope is passed through unchanged, so the span function can read values such
     * as maxLineSpan; an index outside items throws.
     */
    public override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
