/*
 * Wraps the more-like-this callback with one fixed item so it can serve as a no-argument action.
 */
package com.example.streamingapp.presentation.components

internal class HomeMoreLikeB(
    private val onMoreLikeThis: (com.example.streamingapp.domain.model.RecommendationItem) -> Unit,
    private val item: com.example.streamingapp.domain.model.RecommendationItem,
) : Function0<Unit> {
    override fun invoke() {
        onMoreLikeThis(item)
    }
}
