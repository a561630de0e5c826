/*
 * Draws the lazy-list chip at index from a (role, label) pair, selected when the shared draft's
 * personRole equals that role.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class AdvancedCatalogPersonRoleChips(
    private val items: List<Pair<String, String>>,
    private val draft: MutableState<AdvancedCatalogDraft>
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val (role, label) = items[index]
        val selected = draft.value.personRole == role
        // Keyed on draft and role, so recomposition reuses the same click handler until either one
        // changes.
        val onPersonRoleClick = remember(draft, role) { personRoleClick(role, draft) }
        FilterChip(
            selected = selected,
            onClick = onPersonRoleClick,
            label = { filterChipLabel(label) }
        )
    }
}
