/*
 * Holds one page of watched titles together with its pagination.
 */
package com.example.streamingapp.data.social

import com.example.streamingapp.domain.model.social.SocialPagination
import com.example.streamingapp.domain.model.social.SocialWatchedTitle

/**
 * With no history, the defaults give an empty list and default SocialPagination.
 */
data class SocialWatchHistoryResponse(
    val data: List<SocialWatchedTitle> = emptyList(),
    val pagination: SocialPagination = SocialPagination(),
)
