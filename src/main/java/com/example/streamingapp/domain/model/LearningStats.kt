package com.example.streamingapp.domain.model

/**
 * Aggregate learning statistics, including activity over the last 7 and 28 days.
 */
data class LearningStats(
    val totalWords: Int,
    val learningWords: Int,
    val knownWords: Int,
    val masteredWords: Int,
    val streakDays: Int,
    val last7DaysNewWords: List<Int>,
    val last28DaysActivity: List<DailyActivity>,
    val cefrDistribution: Map<CEFRLevel, Int>,
    val statusDistribution: Map<LearningStatus, Int>,
    val topMovies: List<MovieLearningStats>,
    val recentlyMastered: List<UserSavedLearningItem>,
)
