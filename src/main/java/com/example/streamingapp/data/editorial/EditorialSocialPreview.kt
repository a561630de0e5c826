/*
 * Wraps a page of following-activity items with its pagination; both default to empty.
 */
package com.example.streamingapp.data.editorial

import com.example.streamingapp.domain.model.social.FollowingActivityItem
import com.example.streamingapp.domain.model.social.SocialPagination

data class EditorialSocialPreview(val data: List<FollowingActivityItem> = emptyList(), val pagination: SocialPagination = SocialPagination())
