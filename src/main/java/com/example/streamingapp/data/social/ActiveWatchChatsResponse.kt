/*
 * Wraps the list of active watch chats, with data defaulting to an empty list.
 */
package com.example.streamingapp.data.social

import com.example.streamingapp.domain.model.social.ActiveWatchChat

data class ActiveWatchChatsResponse(
    val data: List<ActiveWatchChat> = emptyList(),
)
