/*
 * Implements the learning repository over the remote streaming API, mapping response lists to
 * domain models and deriving subtitle modes, clip replay settings, review picks and statistics
 * from them. Several methods build on getLearningSubtitles or getUserDictionary, so each call
 * makes fresh requests and nothing is cached between calls. Missing item lists in responses become
 * empty lists through orEmpty.
 */
package com.example.streamingapp.data.repository

import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.remote.NetworkModule
import com.example.streamingapp.data.remote.StreamingApi
import com.example.streamingapp.data.remote.UpdateLearningStatusRequest
import com.example.streamingapp.domain.model.CEFRLevel
import com.example.streamingapp.domain.model.ClipReplayConfig
import com.example.streamingapp.domain.model.DailyActivity
import com.example.streamingapp.domain.model.LearningItem
import com.example.streamingapp.domain.model.LearningStats
import com.example.streamingapp.domain.model.LearningStatus
import com.example.streamingapp.domain.model.LearningSubtitleLine
import com.example.streamingapp.domain.model.MovieLearningStats
import com.example.streamingapp.domain.model.UserSavedLearningItem
import com.example.streamingapp.domain.repository.LearningRepository
import com.example.streamingapp.domain.repository.QuizAnswer
import java.time.LocalDate

/**
 * The default api is built with a reference to authStore.getToken rather than a token value.
 */
class NetworkLearningRepository(
    authStore: AuthStore,
    private val api: StreamingApi = NetworkModule.createApi(
        tokenProvider = authStore::getToken
    )
) : LearningRepository {

    override suspend fun getLearningSubtitles(movieId: String): List<LearningSubtitleLine> =
        api.learningSubtitles(movieId).items.orEmpty().map { it.toDomain() }

    /**
     * "Off" always comes first and is the only mode when there are no lines. The bilingual label
     * needs both texts on the same line, so a movie with English on some lines and Persian on
     * others gets both single-language labels but not the bilingual one.
     */
    override suspend fun getSubtitleModes(movieId: String): List<String> {
        val lines = getLearningSubtitles(movieId)
        if (lines.isEmpty()) return listOf("Off")
        return buildList {
            add("Off")
            if (lines.any { it.faText.isNotBlank() }) add("فارسی")
            if (lines.any { it.enText.isNotBlank() }) add("English")
            if (lines.any { it.faText.isNotBlank() && it.enText.isNotBlank() }) add("دوزبانه")
            if (lines.any { it.learningItems.isNotEmpty() }) add("یادگیری")
        }
    }

    override suspend fun saveLearningItem(item: UserSavedLearningItem) {
        api.saveLearningItem(item.toRequest())
    }

    override suspend fun getUserDictionary(): List<UserSavedLearningItem> =
        api.learningDictionary().items.orEmpty().map { it.toDomain() }

    override suspend fun getClipReplayItems(itemId: String): ClipReplayConfig? {
        // Fetches the whole dictionary and matches by id; an unknown id returns null.
        val item = getUserDictionary().firstOrNull { it.id == itemId } ?: return null
        return ClipReplayConfig(item.movieId, item.startMs, item.endMs, 2000, 2000)
    }

    /**
     * distinctBy keeps the first occurrence in subtitle order, so the review is the first three
     * unique items met while watching.
     */
    override suspend fun getPostWatchReview(movieId: String): List<LearningItem> =
        getLearningSubtitles(movieId).flatMap { it.learningItems }.distinctBy { it.id }.take(3)

    override suspend fun submitLearningQuizAnswer(answer: QuizAnswer) {
        // Quiz answers are not sent to the server.
    }

    override suspend fun updateSavedItemStatus(itemId: String, status: LearningStatus) {
        api.updateLearningItem(itemId, UpdateLearningStatusRequest(status.name))
    }

    override suspend fun getLearningStats(): LearningStats {
        val items = getUserDictionary()
        // Dates stay strings and are sorted as text, which matches chronological order only for
        // ISO yyyy-MM-dd values; those are also what LocalDate.toString produces for the lookups
        // below.
        val activity = api.learningActivity().items.orEmpty().map {
            DailyActivity(it.date, it.wordsAdded, it.wordsReviewed, it.minutesStudied)
        }
            .sortedBy { it.date }
        val statusCounts = LearningStatus.entries.associateWith { status ->
            items.count { it.status == status }
        }
        val levelCounts = CEFRLevel.entries.associateWith { level ->
            items.count { it.learningItem.level == level }
        }
        val activityByDate = activity.associateBy { it.date }
        // Oldest first: index 0 is six days ago and index 6 is today, with days missing from the
        // activity counted as 0.
        val weeklyWords = (6 downTo 0).map { daysAgo ->
            activityByDate[LocalDate.now().minusDays(daysAgo.toLong()).toString()]?.wordsAdded ?: 0
        }
        // Counts consecutive days back from today with wordsAdded above 0. Today 3, yesterday 5,
        // the day before 0 gives 2; if today has none the streak is 0 even when yesterday had
        // words.
        val streak = generateSequence(LocalDate.now()) { it.minusDays(1) }
            .takeWhile { (activityByDate[it.toString()]?.wordsAdded ?: 0) > 0 }
            .count()

        // last28DaysActivity is the latest 28 entries by date, topMovies the five movies with most
        // saved items, titled from each group's first item, and recentlyMastered the last ten
        // mastered items in dictionary order.
        return LearningStats(
            totalWords = items.size,
            learningWords = statusCounts[LearningStatus.LEARNING] ?: 0,
            knownWords = statusCounts[LearningStatus.KNOWN] ?: 0,
            masteredWords = statusCounts[LearningStatus.MASTERED] ?: 0,
            streakDays = streak,
            last7DaysNewWords = weeklyWords,
            last28DaysActivity = activity.takeLast(28),
            cefrDistribution = levelCounts,
            statusDistribution = statusCounts,
            topMovies = items.groupBy { it.movieId }.map { (movieId, movieItems) ->
                MovieLearningStats(
                    movieId = movieId,
                    movieTitle = movieItems.first().movieTitle,
                    posterUrl = "",
                    wordsSaved = movieItems.size
                )
            }.sortedByDescending { it.wordsSaved }.take(5),
            recentlyMastered = items.filter { it.status == LearningStatus.MASTERED }.takeLast(10)
        )
    }
}
