/*
 * Renders a fixed section heading inside a lazy list item, using the discovery state and view
 * model captured at construction. When the state holds an error under the "similar_people" key, a
 * button showing that error text calls refresh on the view model.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class CompatibleTastesHeader(
    private val state: PeopleDiscoveryUiState,
    private val viewModel: PeopleDiscoveryViewModel
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Text(
            text = "افرادی با علایق سینمایی مشترک با شما",
            modifier = Modifier.padding(vertical = 12.dp),
            color = Color(0xFFA3B9D1),
            style = MaterialTheme.typography.bodyMedium
        )
        // When the key is absent, nothing more is drawn, so the heading appears on its own.
        state.sectionErrors["similar_people"]?.let {
            TextButton(onClick = { viewModel.refresh() }) { Text(it) }
        }
    }
}
