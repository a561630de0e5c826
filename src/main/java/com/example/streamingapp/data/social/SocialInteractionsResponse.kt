/*
 * One page of per-title social interactions with pagination; the defaults make missing JSON fields
 * decode as an empty page.
 */
package com.example.streamingapp.data.social

import com.example.streamingapp.domain.model.social.SocialPagination
import com.example.streamingapp.domain.model.social.SocialTitleInteraction

data class SocialInteractionsResponse(
    val data: List<SocialTitleInteraction> = emptyList(),
    val pagination: SocialPagination = SocialPagination()
)
