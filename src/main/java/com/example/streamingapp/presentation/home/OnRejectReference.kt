/*
 * Wraps a HomeViewModel as a two-argument function value that forwards an item and its reject
 * reason to onReject.
 */
package com.example.streamingapp.presentation.home

import com.example.streamingapp.domain.model.RecommendationItem
import com.example.streamingapp.domain.model.RejectReason
import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnRejectReference : FunctionReferenceImpl, Function2<RecommendationItem, RejectReason, Any?> {
    /**
     * Arity 2 matches Function2; the name and signature strings identify onReject, and the view
     * model is kept as receiver.
     */
    constructor(viewModel: HomeViewModel) : super(
        2,
        viewModel,
        HomeViewModel::class.java,
        "onReject",
        "onReject(Lcom/example/streamingapp/domain/model/RecommendationItem;Lcom/example/streamingapp/domain/model/RejectReason;)V",
        0,
    )

    override fun invoke(
        item: RecommendationItem,
        reason: RejectReason,
    ) {
        (this.receiver as HomeViewModel).onReject(item, reason)
    }
}
