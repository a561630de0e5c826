/*
 * Builds a full-width lazy-list button that calls onMore when tapped and is disabled while loading
 * is true.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal fun followersLoadMoreItem(
    loading: Boolean,
    onMore: () -> Unit,
): @Composable LazyItemScope.() -> Unit = {
    TextButton(
        onClick = onMore,
        modifier = Modifier.fillMaxWidth(),
        enabled = !loading,
    ) {
        Text("Ver mais")
    }
}
