/*
 * Draws the save button content: an 18dp save icon, a 6dp gap and a Persian text label.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Save
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Icon and label inside the save button; the label changes while saving is in progress.
 */
@Composable
internal fun RowScope.PrivacySettingsSaveLabel(
    saving: Boolean
) {
    Icon(Icons.Outlined.Save, null, Modifier.size(18.dp))
    Spacer(Modifier.width(6.dp))
    // While saving is true, the label becomes an in-progress message ending in an ellipsis
    // character, and otherwise it is the plain save word.
    Text(if (saving) "در حال ذخیره\u2026" else "ذخیره")
}
