/*
 * Question list response; items defaults to null, not empty, when absent.
 */
package com.example.streamingapp.data.recommendation

data class MoviePickerQuestionsResponse(
    val items: List<MoviePickerQuestionDto>? = null
)
