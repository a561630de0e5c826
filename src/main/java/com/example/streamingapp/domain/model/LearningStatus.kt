/*
 * Four familiarity stages for a saved word, declared in order from NEW to MASTERED.
 */
package com.example.streamingapp.domain.model

/**
 * Familiarity status of a saved word.
 */
enum class LearningStatus {
    NEW,
    LEARNING,
    KNOWN,
    MASTERED,
}
