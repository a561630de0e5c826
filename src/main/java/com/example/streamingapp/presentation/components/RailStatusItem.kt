/*
 * The last slot of a rail while its next page loads or after that load failed: a small spinner
 * while loading, otherwise a retry button that asks for the page again.
 */
package com.example.streamingapp.presentation.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RailStatusItem(loadingMore: Boolean, currentOnLoadMore: State<(() -> Unit)?>) {
    Box(Modifier.padding(12.dp), contentAlignment = Alignment.Center) {
        if (loadingMore) {
            CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp)
        } else {
            TextButton(onClick = { currentOnLoadMore.value?.invoke() }) { Text("تلاش دوباره") }
        }
    }
}
