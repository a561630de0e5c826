/*
 * Describes one vocabulary item marked inside a subtitle line, with its meaning, level and
 * position.
 */
package com.example.streamingapp.data.repository

/**
 * Internal rather than private, so code in the same module can use it; confidence defaults to 0.9.
 */
internal data class LearningItemJson(
    val id: String = "",
    val type: String = "WORD",
    val text: String = "",
    val meaningFa: String = "",
    val level: String = "B1",
    val partOfSpeech: String? = null,
    val startChar: Int = 0,
    val endChar: Int = 0,
    val example: String? = null,
    val confidence: Float = 0.9f
)
