/*
 * Renders one row of a lazy people-discovery list: the card at the given index becomes a
 * full-width text button whose label comes from PersonNameLabel and whose click handler
 * comes from PersonProfileClick.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.example.streamingapp.domain.model.social.SocialPersonCard

private class PeopleDiscoveryItemContent(
    private val items: List<SocialPersonCard>,
    private val state: androidx.compose.runtime.State<PeopleDiscoveryUiState>,
    private val viewModel: PeopleDiscoveryViewModel,
    private val openProfile: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must fall within items, or the lookup throws; the caller's item count has to
        // match this list's size.
        val card = items[index]
        // The handler is rebuilt only when one of the four keys changes, so recompositions with
        // the same card reuse one lambda instance.
        val onClick = remember(state, viewModel, card, openProfile) {
            PersonProfileClick(viewModel, card, openProfile, state)
        }
        TextButton(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth(),
            content = { PersonNameLabel(card)(this) },
        )
    }
}
