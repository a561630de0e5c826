/*
 * Wraps loading of one title as a suspend callable, which asks the shared
 * TitleInteractionViewModel to load movieId with the context's attribution, or null without a
 * context.
 */
package com.example.streamingapp.presentation.navigation

import com.example.streamingapp.presentation.details.TitleInteractionViewModel
import kotlinx.coroutines.CoroutineScope

internal class TitleLoadAction(
    private val model: TitleInteractionViewModel,
    private val movieId: String,
    private val context: RecommendationNavigationContext?,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        model.load(movieId, context?.attribution)
    }
}
