/*
 * Describes one learning item: its text, meaningFa, level, and an optional part of speech and
 * example.
 */
package com.example.streamingapp.data.remote

/**
 * When a caller omits them, startChar, endChar and confidence all default to zero.
 */
data class LearningItemDto(
    val id: String,
    val type: String,
    val text: String,
    val meaningFa: String,
    val level: String,
    val partOfSpeech: String? = null,
    val startChar: Int = 0,
    val endChar: Int = 0,
    val example: String? = null,
    val confidence: Float = 0f
)
