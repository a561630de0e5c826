package com.example.streamingapp.data.repository

import android.content.Context
import com.example.streamingapp.data.recommendation.toDiscoveryItem
import com.example.streamingapp.domain.discovery.PreparedSimilarTitles
import com.example.streamingapp.domain.discovery.SimilarTitleItem
import com.example.streamingapp.domain.model.DisplayStyle
import com.example.streamingapp.domain.model.HomeSection
import com.example.streamingapp.domain.model.HomeSectionType
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.MoviePickerOption
import com.example.streamingapp.domain.model.MoviePickerQuestion
import com.example.streamingapp.domain.model.PlaylistType
import com.example.streamingapp.domain.model.RecommendationFeedback
import com.example.streamingapp.domain.model.RecommendationItem
import com.example.streamingapp.domain.model.RecommendationSource
import com.example.streamingapp.domain.model.SmartPlaylist
import com.example.streamingapp.domain.model.SpoilerFreeReviewSummary
import com.example.streamingapp.domain.model.SpoilerLevel
import com.example.streamingapp.domain.model.legacyMoviePublicId
import com.example.streamingapp.domain.repository.RecommendationRepository
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.delay

/**
 * The context is used only to open asset files, so any Context that can reach this app's assets
 * will work.
 */
class FakeRecommendationRepository(private val context: Context) : RecommendationRepository {

    /**
     * A single Gson instance is shared by all five loaders.
     */
    private val gson = Gson()
    
    /**
     * Each cache reads its file the first time it is accessed and keeps the result for the life of
     * the repository. Kotlin's default lazy is synchronized, so concurrent first calls parse the
     * file only once. Keys are normalized ids, so every lookup must normalize its id too.
     */
    private val moviesById: Map<String, Movie> by lazy { loadMovies() }
    private val homeSectionsJson: List<HomeSectionJson> by lazy { loadHomeSections() }
    private val pickerQuestionsJson: List<PickerQuestionJson> by lazy { loadPickerQuestions() }
    private val smartPlaylistsJson: List<SmartPlaylistJson> by lazy { loadSmartPlaylists() }
    private val reviewSummariesJson: List<ReviewSummaryJson> by lazy { loadReviewSummaries() }

    override suspend fun getHomeSections(): List<HomeSection> {
        // delay suspends the coroutine without blocking the thread, so every call takes at least
        // this long.
        delay(300)
        return homeSectionsJson.map { it.toDomain() }
    }

    override suspend fun getMoviePickerQuestions(): List<MoviePickerQuestion> {
        delay(300)
        // Questions and options are mapped one to one, in file order, with nothing filtered out.
        return pickerQuestionsJson.map { json ->
            MoviePickerQuestion(
                id = json.id,
                title = json.title,
                options = json.options.map { optJson ->
                    MoviePickerOption(
                        id = optJson.id,
                        label = optJson.label,
                        icon = optJson.icon,
                        mappedFeatureKey = optJson.mappedFeatureKey
                    )
                },
                allowMultiple = json.allowMultiple
            )
        }
    }

    override suspend fun getMoviePickerRecommendations(answers: Map<String, List<String>>): List<RecommendationItem> {
        delay(1500)
        // shuffled builds a new random order on every call, so take(5) can return a different set
        // each time. With fewer than five movies the result is shorter, and it is empty when
        // movies.json failed to load.
        val allMovies = moviesById.values.toList().shuffled()
        // Scores drop by 0.05 per position: index 0 gives 0.95, 1 gives 0.90, 4 gives 0.75. Only
        // the first item gets the badge and isTrending, the first two are marked new, and the
        // fifth is marked underrated.
        return allMovies.take(5).mapIndexed { index, movie ->
            RecommendationItem(
                movie = movie,
                reason = pickerReason(index),
                badge = if (index == 0) "بهترین انتخاب" else null,
                confidence = 0.95f - (index * 0.05f),
                source = RecommendationSource.TASTE_PROFILE,
                spoilerFreeSummary = reviewSummariesJson.find { it.movieId == movie.id }?.toDomain(),
                isNew = index < 2,
                isTrending = index == 0,
                isTasteShaping = false,
                isUnderratedForYou = index == 4
            )
        }
    }

    override suspend fun getSmartPlaylists(): List<SmartPlaylist> {
        delay(300)
        return smartPlaylistsJson.map { it.toDomain() }
    }

    override suspend fun getPlaylistDetails(playlistId: String): SmartPlaylist? {
        delay(300)
        // Returns null when no playlist has the given id, and converts only the one that matches.
        return smartPlaylistsJson.find { it.id == playlistId }?.toDomain()
    }

    override suspend fun getMoreLikeThis(movieId: String, mode: String): List<RecommendationItem> {
        delay(300)
        // mock: return some random movies except itself
        return moviesById.values.filter { it.id != movieId }
            .shuffled()
            .take(5)
            .mapIndexed { index, movie ->
                RecommendationItem(
                    movie = movie,
                    reason = "شبیه به چیزی که دوست داشتی",
                    badge = null,
                    confidence = 0.88f - (index * 0.04f),
                    source = RecommendationSource.CONTENT_BASED,
                    spoilerFreeSummary = null,
                    isNew = false,
                    isTrending = false,
                    isTasteShaping = false,
                    isUnderratedForYou = false
                )
            }
    }

    override suspend fun getPreparedSimilarTitles(movieId: String): PreparedSimilarTitles {
        // This call has no delay of its own; the 300 ms wait comes from getMoreLikeThis. orEmpty
        // ensures the stored reason is never null.
        return PreparedSimilarTitles(
            generic = getMoreLikeThis(movieId, mode = "prepared").map { item ->
                SimilarTitleItem(
                    item = item.toDiscoveryItem(),
                    explanation = item.reason.orEmpty()
                )
            }
        )
    }

    override suspend fun sendRecommendationFeedback(feedback: RecommendationFeedback) {
        delay(100)
    }

    override suspend fun getSpoilerFreeReviewSummary(movieId: String): SpoilerFreeReviewSummary? {
        // Returns the first summary whose movieId equals the argument exactly, or null if none
        // does.
        delay(300)
        return reviewSummariesJson.find { it.movieId == movieId }?.toDomain()
    }

    // --- Private Loaders ---

    private fun loadMovies(): Map<String, Movie> {
        // Catching Exception covers a missing asset, an I/O error and malformed JSON. The elvis
        // fallback covers Gson returning null for empty input.
        return try {
            val jsonStr = context.assets.open("mock/movies.json").bufferedReader().use { it.readText() }
            // The anonymous TypeToken subclass keeps the generic List element type, which type
            // erasure would otherwise lose at runtime.
            val type = object : TypeToken<List<MovieJson>>() {}.type
            val list: List<MovieJson> = gson.fromJson(jsonStr, type) ?: emptyList()
            // When two entries normalize to the same id, associate keeps the later one.
            list.associate { json -> normalizeMovieId(json.id) to json.toDomain() }
        } catch (e: Exception) {
            emptyMap()
        }
    }

    private fun loadHomeSections(): List<HomeSectionJson> {
        return try {
            val jsonStr = context.assets.open("mock/home-sections.json").bufferedReader().use { it.readText() }
            val type = object : TypeToken<List<HomeSectionJson>>() {}.type
            gson.fromJson(jsonStr, type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    private fun loadPickerQuestions(): List<PickerQuestionJson> {
        return try {
            val jsonStr = context.assets.open("mock/movie-picker.json").bufferedReader().use { it.readText() }
            val type = object : TypeToken<List<PickerQuestionJson>>() {}.type
            gson.fromJson(jsonStr, type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    private fun loadSmartPlaylists(): List<SmartPlaylistJson> {
        return try {
            val jsonStr = context.assets.open("mock/smart-playlists.json").bufferedReader().use { it.readText() }
            val type = object : TypeToken<List<SmartPlaylistJson>>() {}.type
            gson.fromJson(jsonStr, type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    private fun loadReviewSummaries(): List<ReviewSummaryJson> {
        return try {
            val jsonStr = context.assets.open("mock/review-summaries.json").bufferedReader().use { it.readText() }
            val type = object : TypeToken<List<ReviewSummaryJson>>() {}.type
            gson.fromJson(jsonStr, type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    private fun HomeSectionJson.toDomain(): HomeSection {
        // Inline items take precedence. When items is non-empty, movieIds is ignored entirely.
        val domainItems = if (items.isNotEmpty()) {
            items.mapNotNull { itemJson -> itemJson.toDomain() }
        } else {
            movieIds.mapNotNull { id ->
                val movie = moviesById[normalizeMovieId(id)] ?: return@mapNotNull null
                RecommendationItem(
                    movie = movie,
                    reason = if (type == "PERSONALIZED" || type == "TASTE_SHAPING") "بر اساس سلیقه شما" else null,
                    badge = badge,
                    confidence = if (personalizedRanking) 0.9f else null,
                    source = if (personalizedRanking) RecommendationSource.COLLABORATIVE_FILTER else RecommendationSource.EDITORIAL,
                    spoilerFreeSummary = reviewSummariesJson.find { it.movieId == normalizeMovieId(id) }?.toDomain(),
                    isNew = badge == "جدید",
                    isTrending = badge == "ترند",
                    isTasteShaping = type == "TASTE_SHAPING",
                    isUnderratedForYou = false
                )
            }
        }
        // valueOf throws IllegalArgumentException for an unknown type or displayStyle name.
        // Because this runs outside the loaders' try blocks, the exception propagates out of
        // getHomeSections.
        return HomeSection(
            id = id,
            title = title,
            subtitle = subtitle,
            type = HomeSectionType.valueOf(type),
            displayStyle = DisplayStyle.valueOf(displayStyle),
            items = domainItems,
            personalizedRanking = personalizedRanking,
            badge = badge,
            explanation = explanation,
            seeAllEnabled = seeAllEnabled
        )
    }

    private fun SmartPlaylistJson.toDomain(): SmartPlaylist {
        val domainItems = if (items.isNotEmpty()) {
            // Same precedence as home sections: inline items win, and only otherwise are movieIds
            // resolved, with unknown ids skipped.
            items.mapNotNull { itemJson -> itemJson.toDomain() }
        } else {
            movieIds.mapNotNull { id ->
                moviesById[normalizeMovieId(id)]?.let { movie ->
                    RecommendationItem(
                        movie = movie,
                        reason = null,
                        badge = null,
                        confidence = null,
                        source = RecommendationSource.EDITORIAL,
                        spoilerFreeSummary = null,
                        isNew = false,
                        isTrending = false,
                        isTasteShaping = false,
                        isUnderratedForYou = false
                    )
                }
            }
        }
        // PlaylistType.valueOf throws on an unknown name, and the exception reaches
        // getSmartPlaylists or getPlaylistDetails.
        return SmartPlaylist(
            id = id,
            title = title,
            subtitle = subtitle,
            description = description,
            type = PlaylistType.valueOf(type),
            items = domainItems,
            isPersonalized = isPersonalized,
            moodTags = moodTags,
            tasteTags = tasteTags
        )
    }

    private fun ReviewSummaryJson.toDomain(): SpoilerFreeReviewSummary {
        // SpoilerLevel.valueOf throws on an unknown level, so a bad entry fails every call that
        // converts that summary.
        return SpoilerFreeReviewSummary(
            movieId = movieId,
            summary = summary,
            strengths = strengths,
            weaknesses = weaknesses,
            suitableFor = suitableFor,
            notSuitableIf = notSuitableIf,
            spoilerLevel = SpoilerLevel.valueOf(spoilerLevel),
            confidence = confidence
        )
    }

    /**
     * Indexes above 3 get the fallback text. With at most five picks, only index 4 ever reaches
     * it.
     */
    private fun pickerReason(index: Int): String = when (index) {
        0 -> "دقیقاً با حال و هوای الانت جور است"
        1 -> "بر اساس انتخاب‌هایت توصیه شده"
        2 -> "محبوب کاربران با سلیقه مشابه"
        3 -> "کشف جدیدی که ممکن است دوست داشته باشی"
        else -> "برای امشب مناسب است"
    }

    private fun MovieJson.toDomain(): Movie {
        return Movie(
            id = normalizeMovieId(id),
            type = type,
            title = title,
            description = description,
            thumbnailUrl = thumbnailUrl,
            backdropUrl = backdropUrl,
            posterUrl = posterUrl,
            hlsUrl = hlsUrl,
            categoryId = categoryId,
            category = category,
            durationSeconds = durationSeconds,
            releaseYear = releaseYear,
            imdbRating = imdbRating,
            ageRating = ageRating,
            isFeatured = isFeatured,
            popularityScore = popularityScore
        )
    }

    private fun RecommendationItemJson.toDomain(): RecommendationItem? {
        // An item with no embedded movie returns null, and the callers' mapNotNull drops it.
        val movie = movie?.toDomain() ?: return null
        return RecommendationItem(
            movie = movie,
            reason = reason,
            badge = badge,
            confidence = confidence,
            source = source?.let { runCatching { RecommendationSource.valueOf(it) }.getOrNull() },
            spoilerFreeSummary = spoilerFreeSummary?.toDomain(),
            isNew = isNew,
            isTrending = isTrending,
            isTasteShaping = isTasteShaping,
            isUnderratedForYou = isUnderratedForYou
        )
    }

    // Numeric legacy ids are converted to public ids; ids starting with "m" are kept as they are.
    private fun normalizeMovieId(rawId: String): String {
        // For example, "m12" is returned as is, and "42" goes through legacyMoviePublicId(42L).
        // Text that is not a Long, such as "abc" or a number too large for a Long, falls through
        // and is returned unchanged.
        if (rawId.startsWith("m")) return rawId
        return rawId.toLongOrNull()?.let(::legacyMoviePublicId) ?: rawId
    }
}
