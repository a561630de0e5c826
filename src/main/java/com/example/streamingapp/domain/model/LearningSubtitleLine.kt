package com.example.streamingapp.domain.model

/**
 * Domain model for a single subtitle line which contains
 * extracted learning items.
 */
data class LearningSubtitleLine(
    val id: String,
    val movieId: String,
    val startMs: Long,
    val endMs: Long,
    val faText: String,
    val enText: String,
    val learningItems: List<LearningItem>,
)
