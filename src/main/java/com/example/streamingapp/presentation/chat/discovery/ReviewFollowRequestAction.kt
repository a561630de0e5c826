/*
 * Turns an incoming follow request into a no-argument click action for the review callback.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.IncomingFollowRequest

internal class ReviewFollowRequestAction(
    private val onReviewFollowRequest: (String, Boolean) -> Unit,
    private val request: IncomingFollowRequest,
) : () -> Unit {
    /**
     * The Boolean is always true, so this action only ever sends that one decision.
     */
    override fun invoke() = onReviewFollowRequest(request.followRequestUid, true)
}
