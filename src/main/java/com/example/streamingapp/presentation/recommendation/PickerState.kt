/*
 * Models each phase of a question-driven recommendation picker as one sealed state, so the screen
 * can match every case exhaustively.
 */
package com.example.streamingapp.presentation.recommendation

import com.example.streamingapp.domain.model.MoviePickerQuestion
import com.example.streamingapp.domain.model.RecommendationItem

sealed class PickerState {
    data object Loading : PickerState()
    /**
     * Holds the questions, the step reached and the answers gathered so far in one immutable
     * value.
     */
    data class Questions(
        val questions: List<MoviePickerQuestion>,
        val currentStep: Int,
        val answers: Map<String, List<String>>
    ) : PickerState()
    data object Calculating : PickerState()
    data class Results(val items: List<RecommendationItem>) : PickerState()
    data class Error(val message: String) : PickerState()
}
