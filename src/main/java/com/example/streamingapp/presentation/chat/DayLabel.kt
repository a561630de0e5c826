/*
 * Shows the given day string as small label-style text, padded 12 dp horizontally and 5 dp
 * vertically, with no formatting of its own.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun DayLabel(
    day: String
) {
    Text(
        text = day,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 5.dp),
        style = MaterialTheme.typography.labelSmall
    )
}
