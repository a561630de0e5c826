/*
 * Keeps the last seen visibility set and bumps a refresh counter when it changes, but skips the
 * very first value unless content has already loaded.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.example.streamingapp.data.editorial.EditorialLayout
import com.example.streamingapp.presentation.editorial.EditorialLoadState

/** Refreshes editorial content when the visibility set changes after a prior value or loaded content. */
private suspend fun visibilityRefreshEffect(
    visibility: Set<String>?,
    editorialState: EditorialLoadState<EditorialLayout>,
    lastVisibility: MutableState<Set<String>?>,
    editorialRefresh: MutableIntState
) {
    if (visibility != null) {
        // Set equality ignores order, so {b, a} after {a, b} does nothing, and a first value with
        // no content only records the baseline.
        if (lastVisibility.value != visibility &&
            (lastVisibility.value != null || editorialState.content != null)
        ) {
            editorialRefresh.intValue += 1
        }
        // A null visibility skips this, so the previous baseline stays.
        lastVisibility.value = visibility
    }
}
