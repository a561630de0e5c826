/*
 * Wraps a HomeViewModel as a three-argument function value that forwards an impression, with its
 * section id and context string, to onRecommendationImpression.
 */
package com.example.streamingapp.presentation.home

import com.example.streamingapp.domain.model.RecommendationItem
import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnRecommendationImpressionReference : FunctionReferenceImpl, Function3<RecommendationItem, String, String, Any?> {
    /**
     * Arity 3 matches Function3; the view model is the receiver.
     */
    constructor(viewModel: HomeViewModel) : super(
        3,
        viewModel,
        HomeViewModel::class.java,
        "onRecommendationImpression",
        "onRecommendationImpression(Lcom/example/streamingapp/domain/model/RecommendationItem;Ljava/lang/String;Ljava/lang/String;)V",
        0,
    )

    /**
     * Arguments pass through unchanged and in order: item, sectionId, then context.
     */
    override fun invoke(
        item: RecommendationItem,
        sectionId: String,
        context: String,
    ) {
        (this.receiver as HomeViewModel).onRecommendationImpression(item, sectionId, context)
    }
}
