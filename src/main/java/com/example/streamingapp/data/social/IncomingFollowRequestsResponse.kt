/*
 * Pairs a page of incoming follow requests with its pagination, and both default, so a missing
 * list reads as empty.
 */
package com.example.streamingapp.data.social

import com.example.streamingapp.domain.model.social.IncomingFollowRequest
import com.example.streamingapp.domain.model.social.SocialPagination

data class IncomingFollowRequestsResponse(
    val data: List<IncomingFollowRequest> = emptyList(),
    val pagination: SocialPagination = SocialPagination(),
)
