/*
 * Draws one subtitle choice per lazy-list index as a clickable list item, tints it when selected
 * and adds a divider before the next choice. The row data comes from items, but the last-row check
 * uses options.
 */
package com.example.streamingapp.presentation.player

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class SubtitleOptionItem(
    private val items: List<SubtitleOption>,
    private val options: List<SubtitleOption>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items or this throws.
        val option = items[index]
        // The click is applied before the padding, so the touch area covers the padded region too.
        val itemModifier = Modifier
            .clickable(onClick = option.onSelect)
            .padding(horizontal = 8.dp)
        // Selected rows use the primary container colour at 30% alpha, and all others keep the
        // default colours.
        val itemColors = if (option.selected) {
            ListItemDefaults.colors(
                containerColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.3f),
            )
        } else {
            ListItemDefaults.colors()
        }
        ListItem(
            headlineContent = {
                SubtitleOptionHeadline(option)
            },
            modifier = itemModifier,
            trailingContent = {
                SubtitleOptionTrailing(option)
            },
            colors = itemColors,
        )
        // With three options, rows 0 and 1 get a divider and row 2 does not. If options is empty,
        // lastIndex is -1, so every row gets a divider.
        if (index != options.lastIndex) {
            HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp))
        }
    }

}

@Composable
private fun SubtitleOptionHeadline(option: SubtitleOption) {
    Text(option.label)
}

/** A check mark on the chosen option. */
@Composable
private fun SubtitleOptionTrailing(option: SubtitleOption) {
    if (option.selected) Icon(Icons.Default.Check, "انتخاب شده")
}
