/*
 * Holds a titled picker question and its ordered list of answer options.
 */
package com.example.streamingapp.domain.model

data class MoviePickerQuestion(
    val id: String,
    val title: String,
    val options: List<MoviePickerOption>,
    val allowMultiple: Boolean
)
