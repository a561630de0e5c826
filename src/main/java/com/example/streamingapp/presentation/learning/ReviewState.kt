/*
 * Quiz review screen states: loading, nothing to review, an active question with the chosen option
 * and running score, or a final tally.
 */
package com.example.streamingapp.presentation.learning

sealed interface ReviewState {
    data object Loading : ReviewState
    data object Empty : ReviewState
    /**
     * score counts correct answers for the questions before currentIndex, and selectedOption stays
     * null until the current question is answered.
     */
    data class Quiz(
        val questions: List<QuizQuestion>,
        val currentIndex: Int = 0,
        val selectedOption: Int? = null,
        val score: Int = 0,
    ) : ReviewState
    data class Finished(val score: Int, val total: Int) : ReviewState
}
