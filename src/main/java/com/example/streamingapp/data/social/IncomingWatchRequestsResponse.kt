/*
 * Wraps incoming watch requests under items, defaulting to an empty list.
 */
package com.example.streamingapp.data.social

import com.example.streamingapp.domain.model.social.IncomingWatchRequest

data class IncomingWatchRequestsResponse(
    val items: List<IncomingWatchRequest> = emptyList(),
)
