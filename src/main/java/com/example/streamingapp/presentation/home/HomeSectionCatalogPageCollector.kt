/*
 * Turns each emitted pair of first and last visible positions into at most one load-more call.
 * State and callback are read through State holders on every emission, so a collector created once
 * still acts on the latest values.
 */
package com.example.streamingapp.presentation.home

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

/**
 * Requests the next page when the visible range needs one and the catalog
 * is idle, error-free and not yet on its last page.
 */
private class HomeSectionCatalogPageCollector(
    private val latestState: State<HomeSectionCatalogState>,
    private val latestMore: State<() -> Unit>,
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        val (firstVisible, lastVisible) = value
        val currentState = latestState.value
        if (
            !catalogViewportNeedsPage(firstVisible, lastVisible) ||
            currentState.loading ||
            currentState.error != null
        ) {
            return
        }
        val page = currentState.data ?: return
        // For example, page 2 with lastPage 3 requests another page, while page 3 with lastPage 3
        // does nothing.
        if (page.page < page.lastPage) {
            latestMore.value.invoke()
        }
    }
}
