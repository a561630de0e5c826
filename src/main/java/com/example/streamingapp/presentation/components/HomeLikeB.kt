/*
 * Wraps the like callback around one fixed item, giving a no-argument action for that item.
 */
package com.example.streamingapp.presentation.components

internal class HomeLikeB(
    private val onLike: (com.example.streamingapp.domain.model.RecommendationItem) -> Unit,
    private val item: com.example.streamingapp.domain.model.RecommendationItem,
) : Function0<Unit> {
    override fun invoke() {
        onLike(item)
    }
}
