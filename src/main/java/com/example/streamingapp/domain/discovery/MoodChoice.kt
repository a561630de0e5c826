/*
 * One mood option for discovery: a dotted key, its Persian label and an optional short description.
 */
package com.example.streamingapp.domain.discovery

data class MoodChoice(
    val id: String,
    val label: String,
    val description: String = "",
)
