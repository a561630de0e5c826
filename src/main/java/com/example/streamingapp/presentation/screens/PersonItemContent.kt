/*
 * Draws one chip for each person name in a lazy list slot. Each item is cast to String, and the
 * chip is always shown selected with a close icon. Its click handler comes from PersonChipToggle,
 * remembered per selectedPeople map and name, and its label is built from the same map and name.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap

class PersonItemContent(
    private val items: List<*>,
    private val selectedPeople: SnapshotStateMap<String, *>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val name = items[index] as String
        val onClick = remember(selectedPeople, name) { PersonChipToggle(selectedPeople, name) }
        FilterChip(
            selected = true,
            onClick = onClick,
            label = { PersonChipLabel(selectedPeople, name) },
            trailingIcon = { Icon(Icons.Default.Close, contentDescription = null) },
        )
    }
}
