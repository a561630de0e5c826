/*
 * Carries a list of activity items with its pagination, and both default to empty when absent.
 */
package com.example.streamingapp.data.social

import com.example.streamingapp.domain.model.social.FollowingActivityItem
import com.example.streamingapp.domain.model.social.SocialPagination

data class SocialActivityResponse(
    val data: List<FollowingActivityItem> = emptyList(),
    val pagination: SocialPagination = SocialPagination(),
)
