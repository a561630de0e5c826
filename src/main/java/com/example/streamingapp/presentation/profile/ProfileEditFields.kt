/*
 * Small form rows of the profile-edit panels: a bold section label and a labelled switch.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** A bold section title inside a profile panel. */
@Composable
internal fun SectionLabel(text: String) {
    Text(text, color = Color.White, fontWeight = FontWeight.Bold, fontSize = 13.sp)
}

/** A label with a switch at the end of the row. */
@Composable
internal fun SwitchRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), color = Color.White)
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}
