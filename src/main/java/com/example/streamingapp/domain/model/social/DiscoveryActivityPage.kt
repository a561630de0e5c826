/*
 * One page of activity items paired with its pagination, both defaulting to empty.
 */
package com.example.streamingapp.domain.model.social

data class DiscoveryActivityPage(
    val data: List<FollowingActivityItem> = emptyList(),
    val pagination: SocialPagination = SocialPagination()
)
