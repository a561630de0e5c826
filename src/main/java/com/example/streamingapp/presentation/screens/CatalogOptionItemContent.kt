/*
 * Draws one catalog option chip in a lazy list slot. The item is cast to CatalogFilterOption and
 * shown selected while selectedPeople has its id as a key. The click handler is remembered per map
 * and option.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.example.streamingapp.domain.model.CatalogFilterOption

class CatalogOptionItemContent(
    private val items: List<*>,
    private val selectedPeople: SnapshotStateMap<String, *>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val option = items[index] as CatalogFilterOption
        // Reading the SnapshotStateMap during composition makes the chip recompose when its
        // entries change.
        val selected = selectedPeople.containsKey(option.id)
        val onClick = remember(selectedPeople, option) { CatalogOptionChipToggle(selectedPeople, option) }
        FilterChip(
            selected = selected,
            onClick = onClick,
            label = { CatalogOptionChipLabel(option) },
        )
    }
}
