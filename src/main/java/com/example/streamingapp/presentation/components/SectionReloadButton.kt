/*
 * The retry button a section shows in place of its items after a failed load. Callers name the
 * action onClick or onRetry and the switch enabled or retryEnabled; either pair works.
 */
package com.example.streamingapp.presentation.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun SectionReloadButton(
    onClick: () -> Unit = {},
    enabled: Boolean = true,
    onRetry: () -> Unit = onClick,
    retryEnabled: Boolean = enabled,
    modifier: Modifier = Modifier,
) {
    OutlinedButton(
        onClick = onRetry,
        enabled = retryEnabled,
        modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
    ) {
        Icon(Icons.Filled.Refresh, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        Text("تلاش دوباره")
    }
}
