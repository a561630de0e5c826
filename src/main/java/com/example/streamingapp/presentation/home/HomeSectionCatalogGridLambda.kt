/*
 * Packages the catalog grid's inputs as an object that a lazy grid can run as its content block.
 * Invoking it with a LazyGridScope passes every captured value unchanged to
 * buildHomeSectionCatalogGrid, which fills that scope.
 */
package com.example.streamingapp.presentation.home

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

private class HomeSectionCatalogGridLambda<T, O>(
    private val state: HomeSectionCatalogState,
    private val pageState: MutableState<Int>,
    private val items: Map<T, List<O>>,
    private val onItemClick: (O) -> Unit,
    private val selectedState: MutableState<T?>,
    private val itemContent: T.(O, Modifier) -> Unit,
    private val onRetry: () -> Unit,
    private val onLoadMore: () -> Unit,
) : Function1<LazyGridScope, Unit> {
    /**
     * The two MutableState holders are passed through as they are rather than as their current
     * values.
     */
    override fun invoke(scope: LazyGridScope) {
        buildHomeSectionCatalogGrid(
            state = state,
            pageState = pageState,
            items = items,
            onItemClick = onItemClick,
            selectedState = selectedState,
            itemContent = itemContent,
            onRetry = onRetry,
            onLoadMore = onLoadMore,
            scope = scope,
        )
    }
}
