/*
 * Binds an item, a surface and a presentation context to the impression callback as a
 * parameterless action, and every invocation reports those same three values.
 */
package com.example.streamingapp.presentation.components

internal class HomeImpressionC(
    private val onImpression: (
        com.example.streamingapp.domain.model.RecommendationItem,
        String,
        String,
    ) -> Unit,
    private val item: com.example.streamingapp.domain.model.RecommendationItem,
    private val surface: String,
    private val presentationContext: String,
) : Function0<Unit> {
    override fun invoke() {
        onImpression(item, surface, presentationContext)
    }
}
