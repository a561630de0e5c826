/*
 * Shows the compatible people as one horizontal lazy row nested inside an outer lazy list item,
 * 10dp apart, with the shared discovery state and callbacks passed to each card.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.social.CompatiblePerson

internal class CompatiblePeopleRow(
    private val people: List<CompatiblePerson>,
    private val state: PeopleDiscoveryUiState,
    private val onOpenProfile: (String) -> Unit,
    private val onFollowPerson: (String) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        val horizontal: Arrangement.Horizontal = Arrangement.spacedBy(10.dp)
        LazyRow(horizontalArrangement = horizontal) {
            // Keys come from publicUserUid, so each person may appear only once: Compose rejects
            // duplicate keys.
            items(
                count = people.size,
                key = { people[it].publicUserUid },
                itemContent = compatiblePersonItem(people, state, onOpenProfile, onFollowPerson)
            )
        }
    }
}
