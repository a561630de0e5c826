/*
 * Carries one quiz answer: question id, selected option id and item id.
 */
package com.example.streamingapp.domain.repository

data class QuizAnswer(
    val questionId: String,
    val selectedOptionId: String,
    val itemId: String
)
