/*
 * Lets the user choose a playlist's visibility from three fixed options. The option list pairs
 * each stored value with its display label. The composable draws a heading and then one FilterChip
 * per option, highlighting the chip whose value equals selected. A click reports the value, not
 * the label, through onSelect. The picker holds no state, so the highlight moves only when the
 * caller passes a new selected.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The values are the same strings the availability rules compare, such as "PUBLIC". List order is
 * the order the chips are shown in.
 */
val playlistVisibilityOptions: List<Pair<String, String>> = listOf(
    "PRIVATE" to "\u062e\u0635\u0648\u0635\u06cc",
    "FOLLOWERS" to "\u062f\u0646\u0628\u0627\u0644\u200c\u06a9\u0646\u0646\u062f\u06af\u0627\u0646",
    "PUBLIC" to "\u0639\u0645\u0648\u0645\u06cc",
)

@Composable
fun PlaylistVisibilityPicker(
    selected: String,
    onSelect: (String) -> Unit,
) {
    // The heading and chips stack vertically, start-aligned, with 4dp between them.
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text("\u0646\u0648\u0639 \u067e\u0644\u06cc\u200c\u0644\u06cc\u0633\u062a")
        // If selected matches no value, no chip is highlighted.
        playlistVisibilityOptions.forEach { (value, label) ->
            FilterChip(
                selected = selected == value,
                onClick = { onSelect(value) },
                label = { Text(label) },
            )
        }
    }
}
