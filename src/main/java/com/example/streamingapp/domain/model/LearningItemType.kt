/*
 * Sorts each learning item extracted from a subtitle line into one of four kinds.
 */
package com.example.streamingapp.domain.model

/** Kind of a [LearningItem]. */
enum class LearningItemType {
    WORD,
    PHRASE,
    IDIOM,
    EXPRESSION,
}
