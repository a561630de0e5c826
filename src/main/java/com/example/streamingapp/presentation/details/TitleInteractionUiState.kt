/*
 * State for a user's interaction with a title: loading, saving, sign-in, the interaction and an
 * error.
 */
package com.example.streamingapp.presentation.details

import com.example.streamingapp.domain.model.UserMovieInteraction

data class TitleInteractionUiState(
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val isAuthenticated: Boolean = false,
    val interaction: UserMovieInteraction? = null,
    val error: String? = null
)
