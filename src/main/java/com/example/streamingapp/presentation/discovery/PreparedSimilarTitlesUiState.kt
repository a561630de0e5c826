/*
 * Holds immutable screen state for a similar-titles list, separating first-load and next-page
 * loading flags.
 */
package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.domain.discovery.PreparedSimilarTitles

/**
 * All defaults give an idle, empty state with no error.
 */
data class PreparedSimilarTitlesUiState(
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val hasMore: Boolean = false,
    val titles: PreparedSimilarTitles = PreparedSimilarTitles(),
    val error: String? = null
)
