package com.example.streamingapp.data.repository

import android.content.Context
import com.example.streamingapp.domain.model.CEFRLevel
import com.example.streamingapp.domain.model.ClipReplayConfig
import com.example.streamingapp.domain.model.DailyActivity
import com.example.streamingapp.domain.model.LearningItem
import com.example.streamingapp.domain.model.LearningItemType
import com.example.streamingapp.domain.model.LearningStats
import com.example.streamingapp.domain.model.LearningStatus
import com.example.streamingapp.domain.model.LearningSubtitleLine
import com.example.streamingapp.domain.model.MovieLearningStats
import com.example.streamingapp.domain.model.UserSavedLearningItem
import com.example.streamingapp.domain.repository.LearningRepository
import com.example.streamingapp.domain.repository.QuizAnswer
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.delay
import java.util.Calendar

/**
 * Needs a Context only to open files from the app's assets folder.
 */
class FakeLearningRepository(
    private val context: Context
) : LearningRepository {

    private val gson = Gson()
    /**
     * Parsed on first access by any subtitle or review call; later calls reuse the same list.
     */
    private val subtitlesData by lazy { loadSubtitles() }
    /**
     * A mutable copy of the dictionary asset, so saves and status updates last as long as this
     * instance does.
     */
    private val savedItems by lazy { loadDictionary().toMutableList() }

    override suspend fun getLearningSubtitles(movieId: String): List<LearningSubtitleLine> {
        delay(300)
        return subtitlesData
            .find { it.movieId == movieId }
            ?.lines
            ?.map { it.toDomain() }
            ?: emptyList()
    }

    override suspend fun getSubtitleModes(movieId: String): List<String> {
        delay(300)
        // Always returns the same five labels, whatever movieId is passed.
        return listOf("Off", "فارسی", "English", "دوزبانه", "یادگیری")
    }

    override suspend fun saveLearningItem(item: UserSavedLearningItem) {
        delay(300)
        // Removing any entry with the same id before adding makes this an upsert, and the saved
        // item always ends up last in the list.
        savedItems.removeAll { it.id == item.id }
        savedItems.add(item)
    }

    override suspend fun getUserDictionary(): List<UserSavedLearningItem> {
        delay(300)
        // Returns a snapshot, so callers cannot change the internal list through it.
        return savedItems.toList()
    }

    override suspend fun getClipReplayItems(itemId: String): ClipReplayConfig? {
        delay(300)
        // An unknown id gives null rather than throwing.
        val saved = savedItems.find { it.id == itemId } ?: return null
        return ClipReplayConfig(
            movieId = saved.movieId,
            startMs = saved.startMs,
            endMs = saved.endMs,
            beforeMs = 2000,
            afterMs = 2000
        )
    }

    override suspend fun getPostWatchReview(movieId: String): List<LearningItem> {
        delay(300)
        // Collects learning items from every line of the movie and returns up to three at random,
        // or fewer if the movie has fewer.
        return subtitlesData
            .find { it.movieId == movieId }
            ?.lines
            ?.flatMap { it.learningItems }
            ?.map { it.toDomain() }
            ?.shuffled()
            ?.take(3)
            ?: emptyList()
    }

    override suspend fun submitLearningQuizAnswer(answer: QuizAnswer) {
        delay(100)
    }

    override suspend fun getLearningStats(): LearningStats {
        delay(500)
        // Works from one copy of the list so every count below sees the same items.
        val items = savedItems.toList()

        // Every enum value gets an entry, including values with a count of zero.
        val byStatus = LearningStatus.entries.associateWith { status ->
            items.count { it.status == status }
        }

        val byLevel = CEFRLevel.entries.associateWith { level ->
            items.count { it.learningItem.level == level }
        }

        val activities = loadActivity()

        // Build last 7 days words added
        val weeklyWords = (0..6).map { daysAgo ->
            val cal = Calendar.getInstance()
            // The loop goes from today (daysAgo 0) back to six days ago, and reversed puts today
            // last. For example, index 0 is six days ago and index 6 is today.
            cal.add(Calendar.DAY_OF_YEAR, -daysAgo)
            val y = cal.get(Calendar.YEAR)
            // Calendar.MONTH counts from zero, so one is added to match the yyyy-MM-dd dates in
            // the asset.
            val m = cal.get(Calendar.MONTH) + 1
            val d = cal.get(Calendar.DAY_OF_MONTH)
            val dateStr = "%04d-%02d-%02d".format(y, m, d)
            activities.find { it.date == dateStr }?.wordsAdded ?: 0
        }.reversed()

        // Groups saved items by movie, takes the title from the first item in each group, and
        // keeps the five movies with the most saved items.
        val movieStats = items.groupBy { it.movieId }.map { (movieId, saved) ->
            MovieLearningStats(
                movieId = movieId,
                movieTitle = saved.first().movieTitle,
                posterUrl = "",
                wordsSaved = saved.size
            )
        }.sortedByDescending { it.wordsSaved }.take(5)

        // last28DaysActivity is the last 28 entries in file order, and recentlyMastered is the last ten
        // mastered items in list order.
        return LearningStats(
            totalWords = items.size,
            learningWords = byStatus[LearningStatus.LEARNING] ?: 0,
            knownWords = byStatus[LearningStatus.KNOWN] ?: 0,
            masteredWords = byStatus[LearningStatus.MASTERED] ?: 0,
            streakDays = computeStreak(activities),
            last7DaysNewWords = weeklyWords,
            last28DaysActivity = activities.takeLast(28),
            cefrDistribution = byLevel,
            statusDistribution = byStatus,
            topMovies = movieStats,
            recentlyMastered = items.filter { it.status == LearningStatus.MASTERED }
                .takeLast(10)
        )
    }

    private fun computeStreak(activities: List<DailyActivity>): Int {
        val cal = Calendar.getInstance()
        var streak = 0
        // Checks at most 61 days, counting back from today. Today may have no activity without
        // ending the streak, because the break happens only when i > 0. For example, if today has
        // no entry but the two days before it have words, the result is 2.
        for (i in 0..60) {
            val dateStr = "%04d-%02d-%02d".format(
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DAY_OF_MONTH)
            )
            val day = activities.find { it.date == dateStr }
            if (day != null && day.wordsAdded > 0) {
                streak++
            } else if (i > 0) {
                break
            }
            // Move back one day only after today's date has been checked.
            cal.add(Calendar.DAY_OF_YEAR, -1)
        }
        return streak
    }

    private fun loadActivity(): List<DailyActivity> {
        return try {
            // The activity asset is read again on every stats call; nothing is cached.
            val json = context.assets.open("mock/learning-activity.json")
                .bufferedReader().use { it.readText() }
            // An anonymous TypeToken keeps the List element type, which generic erasure would
            // otherwise lose for Gson.
            val listType = object : TypeToken<List<ActivityJson>>() {}.type
            val list: List<ActivityJson> = gson.fromJson(json, listType) ?: emptyList()
            list.map {
                DailyActivity(
                    it.date,
                    it.wordsAdded,
                    it.wordsReviewed,
                    it.minutesStudied
                )
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    override suspend fun updateSavedItemStatus(itemId: String, status: LearningStatus) {
        delay(100)
        val index = savedItems.indexOfFirst { it.id == itemId }
        if (index >= 0) {
            // Replaces the entry with a copy so its position in the list stays the same. An
            // unknown id does nothing.
            savedItems[index] = savedItems[index].copy(status = status)
        }
    }

    // ── Mapping helpers ──

    private fun LearningSubtitleLineJson.toDomain(): LearningSubtitleLine {
        return LearningSubtitleLine(
            id = id,
            movieId = movieId,
            startMs = startMs,
            endMs = endMs,
            faText = faText,
            enText = enText,
            learningItems = learningItems.map { it.toDomain() }
        )
    }

    private fun LearningItemJson.toDomain(): LearningItem {
        // valueOf needs the JSON type and level strings to match the enum constant names exactly.
        return LearningItem(
            id = id,
            type = LearningItemType.valueOf(type),
            text = text,
            meaningFa = meaningFa,
            level = CEFRLevel.valueOf(level),
            partOfSpeech = partOfSpeech,
            startChar = startChar,
            endChar = endChar,
            example = example,
            confidence = confidence
        )
    }

    private fun loadSubtitles(): List<SubtitleFileJson> {
        return try {
            val json = context.assets.open("mock/learning-subtitles.json")
                .bufferedReader().use { it.readText() }
            val listType = object : TypeToken<List<SubtitleFileJson>>() {}.type
            // The elvis gives an empty list when Gson returns null, for example for an empty file.
            gson.fromJson(json, listType) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    private fun loadDictionary(): List<UserSavedLearningItem> {
        return try {
            val json = context.assets.open("mock/user-dictionary.json")
                .bufferedReader().use { it.readText() }
            val listType = object : TypeToken<List<SavedItemJson>>() {}.type
            val list: List<SavedItemJson> = gson.fromJson(json, listType) ?: emptyList()
            // Status strings must also match LearningStatus names. A mismatch lands in the catch,
            // so the whole dictionary loads as empty.
            list.map {
                UserSavedLearningItem(
                    id = it.id,
                    learningItem = it.learningItem.toDomain(),
                    movieId = it.movieId,
                    movieTitle = it.movieTitle,
                    subtitleText = it.subtitleText,
                    startMs = it.startMs,
                    endMs = it.endMs,
                    status = LearningStatus.valueOf(it.status)
                )
            }
        } catch (e: Exception) {
            emptyList()
        }
    }
}
