/*
 * Draws one selectable title card in a lazy list row. The row index picks a title from items, and
 * its selection comes from the shared choices map. Clicks go through a remembered
 * PersonalizationChipToggle built from that same map, and saving disables every card.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.discovery.OnboardingTitle

internal class PersonalizationTitleItem(
    private val items: List<OnboardingTitle>,
    private val saving: Boolean,
    private val choices: MutableState<LinkedHashMap<String, OnboardingTitle>>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items; a larger one throws.
        val title = items[index]
        // A title counts as selected when its id is a key in choices, so the same id can only be
        // picked once.
        val selected = title.id in choices.value
        // At most 20 titles can be picked; already picked ones stay clickable so they can be removed.
        val disabled = saving || !selected && choices.value.size >= 20
        // Keyed on selected and title, so the handler is rebuilt when the card flips; without the
        // keys it would keep the old selected value.
        Surface(
            onClick = remember(selected, title) { PersonalizationChipToggle(choices, selected, title) },
            modifier = Modifier
                .width(103.dp)
                .semantics { this.selected = selected },
        enabled = !disabled,
        shape = RoundedCornerShape(13.dp),
        color = Color(0xFF262332),
        border = BorderStroke(if (selected) 2.dp else 1.dp, if (selected) Lilac else Edge),
    ) { PersonalizationChipContent(title = title, selected = selected) }
    }
}
