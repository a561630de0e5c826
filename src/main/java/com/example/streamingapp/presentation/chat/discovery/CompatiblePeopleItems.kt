/*
 * Shows a ribbon of compatible people as one lazy-list item, mapping each person through
 * ribbonEntry.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.CompatiblePeopleItems(
    state: PeopleDiscoveryUiState,
    onOpenProfile: (String) -> Unit,
) {
    PeopleRibbon(
        people = state.compatiblePeople.take(10).map { ribbonEntry(it) },
        onOpenProfile = onOpenProfile,
    )
}
