/*
 * One page of social group summaries with its pagination; every parameter has a default, so absent
 * JSON fields yield an empty page.
 */
package com.example.streamingapp.data.social

import com.example.streamingapp.domain.model.social.SocialGroupSummary
import com.example.streamingapp.domain.model.social.SocialPagination

data class SocialGroupsResponse(
    val data: List<SocialGroupSummary> = emptyList(),
    val pagination: SocialPagination = SocialPagination()
)
