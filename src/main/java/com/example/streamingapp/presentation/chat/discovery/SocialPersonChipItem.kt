/*
 * Renders the card at a given index as a tappable suggestion chip that passes that card to the
 * profile callback.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SuggestionChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.example.streamingapp.domain.model.social.SocialPersonCard

internal class SocialPersonChipItem(
    private val items: List<SocialPersonCard>,
    private val onProfile: (SocialPersonCard) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this throws IndexOutOfBoundsException.
        val card = items[index]
        // Keyed on callback and card, so recomposition reuses the same lambda until either
        // changes.
        val onClick = remember(onProfile, card) { { onProfile(card) } }
        SuggestionChip(
            onClick = onClick,
            label = { SocialReviewChipLabel(card = card) },
        )
    }
}
