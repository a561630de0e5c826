/*
 * Wraps a HomeViewModel as a one-argument function value that forwards an item to onMoreLikeThis.
 */
package com.example.streamingapp.presentation.home

import com.example.streamingapp.domain.model.RecommendationItem
import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnMoreLikeThisReference : FunctionReferenceImpl, Function1<RecommendationItem, Any?> {
    /**
     * The constructor accepts only a HomeViewModel, so the cast in invoke always succeeds.
     */
    constructor(viewModel: HomeViewModel) : super(
        1,
        viewModel,
        HomeViewModel::class.java,
        "onMoreLikeThis",
        "onMoreLikeThis(Lcom/example/streamingapp/domain/model/RecommendationItem;)V",
        0,
    )

    override fun invoke(item: RecommendationItem) {
        (this.receiver as HomeViewModel).onMoreLikeThis(item)
    }
}
