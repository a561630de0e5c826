/*
 * Wraps one page of session messages; missing fields default to an empty list and zeros.
 */
package com.example.streamingapp.data.social

data class WatchSessionMessagesResponse(
    val items: List<RemoteWatchSessionMessage> = emptyList(),
    val nextCursor: Long = 0,
    val activeChatCount: Int = 0
)
