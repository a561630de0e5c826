/*
 * Turns a stream of last visible index and total item count pairs into page requests, using
 * catalogViewportNeedsPage to judge nearness.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.runtime.State
import com.example.streamingapp.presentation.home.catalogViewportNeedsPage
import kotlinx.coroutines.flow.FlowCollector

// Requests the next page once the viewport nears the end of the list and appending is allowed.
internal fun editorialBrowseAppendCollector(
    canAppend: State<Boolean>,
    appendPage: State<suspend () -> Unit>,
): FlowCollector<Pair<Int, Int>> {
    return FlowCollector<Pair<Int, Int>> { (lastVisibleIndex, totalItems) ->
        if (catalogViewportNeedsPage(lastVisibleIndex, totalItems) && canAppend.value) {
            // Both State arguments are read on every emission, so the latest append function runs
            // without rebuilding the collector.
            appendPage.value.invoke()
        }
    }
}
