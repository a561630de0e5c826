/*
 * Immutable profile of a title's mood and taste tags, pace, tone and numeric traits; humor and
 * mystery types may be null.
 */
package com.example.streamingapp.domain.model

data class ContentTasteProfile(
    val moodTags: List<String>,
    val tasteTags: List<String>,
    val pace: Pace,
    val tone: Tone,
    val humorType: String?,
    val mysteryType: String?,
    val complexity: Int,
    val darknessLevel: Int,
    val bingeability: Float,
    val focusRequired: Int
)
