/*
 * Renders a dropdown's option rows, capped at the first 40; picking a row hands the option to
 * onSelect, then closes the caller-owned menu and clears its shared filter text.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.style.TextOverflow

/**
 * Dropdown menu content listing at most the first 40 options.
 *
 * Options are not disabled, so every item stays selectable.
 */
@Composable
private fun ColumnScope.DropdownMenuContent(
    shownOptions: List<String>,
    onSelect: (String) -> Unit,
    expanded: MutableState<Boolean>,
    filter: MutableState<String>
) {
    // A list with 55 options shows only the first 40, a shorter list shows all, and an empty one
    // renders no rows.
    shownOptions.take(40).forEach { option ->
        val clickSelect = remember(onSelect, option) {
            {
                // The callback runs before the menu closes and the filter resets.
                onSelect(option)
                expanded.value = false
                filter.value = ""
                // Makes the remembered lambda return Unit, matching onClick's type.
                Unit
            }
        }

        // Intentionally NOT disabling items.
        DropdownMenuItem(
            text = {
                Text(
                    text = option,
                    color = LocalMainTextColor.current,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            },
            onClick = clickSelect
        )
    }
}
