/*
 * Starts a title load in the interaction view model, tagged with any stored recommendation
 * attribution.
 */
package com.example.streamingapp.presentation.navigation

import com.example.streamingapp.presentation.details.TitleInteractionViewModel

/**
 * Looks up the recommendation attribution for [id] before [TitleInteractionViewModel.load].
 * The attribution is null when the store has no context for [id].
 */
internal fun loadRecommendedTitle(
    titleInteractionViewModel: TitleInteractionViewModel,
    id: String,
    recommendationContextStore: RecommendationContextStore
) {
    // The store is read before load because its result is what supplies the attribution.
    val context = recommendationContextStore.get(id)
    titleInteractionViewModel.load(id, attribution = context?.attribution)
}
