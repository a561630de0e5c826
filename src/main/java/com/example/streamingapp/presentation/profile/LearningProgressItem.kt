/*
 * Lazy-list item that shows the learning-progress card from observed UI state and hands taps to
 * the supplied callback.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.example.streamingapp.presentation.profile.sections.LearningProgressCard

internal class LearningProgressItem(
    private val learning: State<LearningProgressUiState>,
    private val onLearningProgress: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val stats = learning.value.stats
        // While stats is null, the item emits nothing. It appears on its own once the state
        // supplies stats, because reading learning.value subscribes this composition.
        if (stats != null) {
            LearningProgressCard(stats, onLearningProgress)
        }
    }
}
