package com.example.streamingapp.domain.model

/**
 * One extracted learning item inside a subtitle line.
 *
 * `startChar` and `endChar` are character offsets of the item within the line text.
 */
data class LearningItem(
    val id: String,
    val type: LearningItemType,
    val text: String,
    val meaningFa: String,
    val level: CEFRLevel,
    val partOfSpeech: String?,
    val startChar: Int,
    val endChar: Int,
    val example: String?,
    val confidence: Float,
)
