/*
 * One mood or narrative dimension offered by the mood picker: its wire id, Persian label and an
 * optional description shown under the label.
 */
package com.example.streamingapp.domain.discovery

data class MoodChoice(
    val id: String,
    val label: String,
    val description: String = "",
)
