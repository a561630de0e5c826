/*
 * Learning stats state, which by default is loading with neither stats nor an error.
 */
package com.example.streamingapp.presentation.profile

import com.example.streamingapp.domain.model.LearningStats

data class LearningProgressUiState(
    val isLoading: Boolean = true,
    val stats: LearningStats? = null,
    val error: String? = null
)
