/*
 * Quiz review screen states: loading, nothing to review, an active question with the chosen option
 * and running score, or a final tally.
 */
package com.example.streamingapp.presentation.learning

sealed class ReviewState {
    data object Loading : ReviewState()
    data object Empty : ReviewState()
    data class Quiz(
        val questions: List<QuizQuestion>,
        val currentIndex: Int,
        val selectedOption: Int?,
        val score: Int,
    ) : ReviewState()
    data class Finished(val score: Int, val total: Int) : ReviewState()
}
