/*
 * Declares the suspend contract for language-learning data keyed by movie or item id: subtitles
 * and their modes, clip replay setup, saved items with their status, quiz answers, post-watch
 * review, the user's dictionary and statistics. No member has a default, so an implementation must
 * provide all of them.
 */
package com.example.streamingapp.domain.repository

import com.example.streamingapp.domain.model.ClipReplayConfig
import com.example.streamingapp.domain.model.LearningItem
import com.example.streamingapp.domain.model.LearningStats
import com.example.streamingapp.domain.model.LearningStatus
import com.example.streamingapp.domain.model.LearningSubtitleLine
import com.example.streamingapp.domain.model.UserSavedLearningItem

interface LearningRepository {
    suspend fun getLearningSubtitles(movieId: String): List<LearningSubtitleLine>

    suspend fun getSubtitleModes(movieId: String): List<String>

    suspend fun getClipReplayItems(itemId: String): ClipReplayConfig?

    suspend fun saveLearningItem(item: UserSavedLearningItem)

    suspend fun submitLearningQuizAnswer(answer: QuizAnswer)

    suspend fun getPostWatchReview(movieId: String): List<LearningItem>

    suspend fun getUserDictionary(): List<UserSavedLearningItem>

    suspend fun getLearningStats(): LearningStats

    suspend fun updateSavedItemStatus(itemId: String, status: LearningStatus)
}
