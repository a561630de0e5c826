/*
 * A picker question whose options are single-choice unless allowMultiple is true.
 */
package com.example.streamingapp.data.repository

data class PickerQuestionJson(
    val id: String = "",
    val title: String = "",
    val allowMultiple: Boolean = false,
    val options: List<PickerOptionJson> = emptyList()
)
