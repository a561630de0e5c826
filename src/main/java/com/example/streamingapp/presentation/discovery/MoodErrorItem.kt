/*
 * Shows a reload button only while the state carries a mood error. Pressing it calls the view
 * model's applyMood again.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.example.streamingapp.presentation.components.SectionReloadButton

private class MoodErrorItem(
    private val state: DiscoveryUiState,
    private val viewModel: DiscoveryViewModel
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        if (state.moodError != null) {
            SectionReloadButton(
                onClick = viewModel::applyMood
            )
        }
    }
}
