/*
 * Immutable state for the broadcast inbox screen: loading flags, message list, opened message with
 * its own loading flag, error text.
 */
package com.example.streamingapp.presentation.profile

import com.example.streamingapp.domain.model.BroadcastMessage

data class BroadcastInboxUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val messages: List<BroadcastMessage> = emptyList(),
    val selectedMessage: BroadcastMessage? = null,
    val isDetailLoading: Boolean = false,
    val error: String? = null
)
