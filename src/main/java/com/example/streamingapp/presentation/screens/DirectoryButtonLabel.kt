/*
 * Fills a row-based button with a folder icon followed by one of two labels, chosen by whether the
 * directory label state is blank.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FolderOpen
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.DirectoryButtonLabel(directoryLabel: MutableState<String>) {
    Icon(Icons.Outlined.FolderOpen, null, Modifier.size(18.dp))
    // An empty or whitespace-only value shows the first label and any other text shows the second;
    // reading the state here makes the label recompose whenever it changes.
    Text(if (directoryLabel.value.isBlank()) "انتخاب پوشه" else "تغییر مسیر", Modifier.padding(start = 8.dp))
}
