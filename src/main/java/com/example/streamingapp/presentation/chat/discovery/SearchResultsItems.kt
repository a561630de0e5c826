/*
 * Shows the search results as one lazy-list ribbon item, mapping each result through ribbonEntry.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.SearchResultsItems(
    state: PeopleDiscoveryUiState,
    onOpenProfile: (String) -> Unit,
) {
    PeopleRibbon(
        people = state.searchResults.map { ribbonEntry(it) },
        onOpenProfile = onOpenProfile,
    )
}
