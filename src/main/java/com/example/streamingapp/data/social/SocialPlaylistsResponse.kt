/*
 * One page of public playlist summaries with pagination; the defaults let missing JSON fields
 * decode as an empty page.
 */
package com.example.streamingapp.data.social

import com.example.streamingapp.domain.model.social.SocialPagination
import com.example.streamingapp.domain.model.social.SocialPlaylistSummary

data class SocialPlaylistsResponse(
    val data: List<SocialPlaylistSummary> = emptyList(),
    val pagination: SocialPagination = SocialPagination()
)
