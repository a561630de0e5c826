/*
 * Wraps a HomeViewModel as a one-argument function value whose invocation forwards the item to its
 * onLike method.
 */
package com.example.streamingapp.presentation.home

import com.example.streamingapp.domain.model.RecommendationItem
import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnLikeReference : FunctionReferenceImpl, Function1<RecommendationItem, Any?> {
    /**
     * The view model passed here is the receiver that invoke casts back to HomeViewModel.
     */
    constructor(viewModel: HomeViewModel) : super(
        1,
        viewModel,
        HomeViewModel::class.java,
        "onLike",
        "onLike(Lcom/example/streamingapp/domain/model/RecommendationItem;)V",
        0,
    )

    override fun invoke(item: RecommendationItem) {
        (this.receiver as HomeViewModel).onLike(item)
    }
}
