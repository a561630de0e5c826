/*
 * Wraps the play callback with one fixed item so it can be passed as a no-argument action.
 */
package com.example.streamingapp.presentation.components

internal class HomePlayB(
    private val onPlay: (com.example.streamingapp.domain.model.RecommendationItem) -> Unit,
    private val item: com.example.streamingapp.domain.model.RecommendationItem,
) : Function0<Unit> {
    override fun invoke() {
        onPlay(item)
    }
}
