/*
 * Picker question; allowMultiple and options may be null when missing.
 */
package com.example.streamingapp.data.recommendation

data class MoviePickerQuestionDto(
    val id: String? = null,
    val title: String? = null,
    val allowMultiple: Boolean? = null,
    val options: List<MoviePickerOptionDto>? = null
)
