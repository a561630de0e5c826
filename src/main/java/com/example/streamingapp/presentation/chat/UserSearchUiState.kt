/*
 * Immutable snapshot of the user search screen: typed query, loading flag, found users, error
 * text.
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.domain.model.chat.UserSearchResult

data class UserSearchUiState(
    val isLoading: Boolean = false,
    val query: String = "",
    val results: List<UserSearchResult> = emptyList(),
    val error: String? = null,
)
