/*
 * Implements MovieRepository entirely on the device, answering catalogue, detail, playlist,
 * comment and interaction calls from JSON files bundled in the app's assets instead of from a
 * server. Every data source is a lazy property, so an asset or preference is read only on first
 * use, and a missing or malformed file turns into empty data rather than an exception. Raw ids
 * from every source pass through the normalize helpers before they become map keys or results, so
 * ids are always compared in one normalized form. Watch progress, playlists and playlist items are
 * written back to a private SharedPreferences store after each change, while interactions and
 * comments change only in memory. Many methods call delay first to mimic network latency.
 */
package com.example.streamingapp.data.repository

import android.content.Context
import android.content.SharedPreferences

import com.example.streamingapp.data.remote.PlaylistDto
import com.example.streamingapp.domain.model.AdminReply
import com.example.streamingapp.domain.model.BlogPost
import com.example.streamingapp.domain.model.Category
import com.example.streamingapp.domain.model.LanguageType
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.MovieComment
import com.example.streamingapp.domain.model.MovieDetails
import com.example.streamingapp.domain.model.MovieQuality
import com.example.streamingapp.domain.model.PaginatedComments
import com.example.streamingapp.domain.model.Playlist
import com.example.streamingapp.domain.model.Review
import com.example.streamingapp.domain.model.StreamingUrls
import com.example.streamingapp.domain.model.SubtitleUrls
import com.example.streamingapp.domain.model.TitleDetails
import com.example.streamingapp.domain.model.UsageType
import com.example.streamingapp.domain.model.UserMovieInteraction
import com.example.streamingapp.domain.model.UserProfile
import com.example.streamingapp.domain.model.VideoQuality
import com.example.streamingapp.domain.model.VideoScoreState
import com.example.streamingapp.domain.model.VideoTime
import com.example.streamingapp.domain.model.WatchHistoryItem
import com.example.streamingapp.domain.model.WatchHistoryItemType
import com.example.streamingapp.domain.model.legacyBlogPublicId
import com.example.streamingapp.domain.model.legacyMoviePublicId
import com.example.streamingapp.domain.model.legacyMovieNumericIdOrNull
import com.example.streamingapp.domain.model.legacyPersonPublicId
import com.example.streamingapp.domain.model.legacyPlaylistPublicId
import com.example.streamingapp.domain.model.legacyReviewPublicId
import com.example.streamingapp.domain.model.legacyUserPublicId
import com.example.streamingapp.domain.repository.MovieRepository
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.UUID

import kotlinx.coroutines.delay

/**
 * Needs a Context both for reading assets and for opening the preference store. Login state is
 * fixed, and the auth calls return a constant token without checking any input.
 */
class FakeMovieRepository(
    private val appContext: Context
) : MovieRepository {

    /**
     * One Gson instance serves all asset parsing and all preference persistence.
     */
    private val gson = Gson()
    /**
     * This store holds three JSON strings, under the keys progress_json, playlists_json and
     * playlist_items_json.
     */
    private val prefs: SharedPreferences = appContext.getSharedPreferences("mock_backend", Context.MODE_PRIVATE)
    override fun isLoggedIn(): Boolean =
        true

    /**
     * Parsed once from mock-data.json. If the asset is missing or cannot be parsed, loadMockData
     * returns null and an empty MockApiData is used instead, so the list queries return empty
     * lists rather than failing.
     */
    private val data: MockApiData by lazy {
        loadMockData() ?: MockApiData()
    }

    private val categoriesById: Map<String, String> by lazy {
        data.categories.associate { it.id.orEmpty() to it.name.orEmpty() }
    }

    /**
     * Keyed by normalized id so that getMovie, related-title lookups and the fallbacks accept
     * either id form. If two entries normalize to the same key, associateBy keeps the later one.
     */
    private val moviesById: Map<String, MovieDto> by lazy {
        data.movies.associateBy { normalizeMovieId(it.id) }
    }

    /**
     * Holds seconds watched per movie id. It is seeded from preferences and written back by
     * persistProgress after every saveHistory call.
     */
    private val progressSecondsByMovieId: MutableMap<String, Int> by lazy {
        loadProgressFromPrefs().toMutableMap()
    }

    private val playlistsById: MutableMap<String, PlaylistDto> by lazy {
        // Persisted playlists take precedence. Only when preferences hold none, or their JSON
        // fails to parse, are the playlists from mock data used as the seed.
        val persisted = loadPlaylistsFromPrefs()
        val base = persisted.ifEmpty { data.playlists?.playlists.orEmpty() }
        base.associateBy { normalizePlaylistId(it.id) }.toMutableMap()
    }

    /** key = playlistId, value = set of movieIds */
    private val playlistItemIdsByPlaylistId: MutableMap<String, MutableSet<String>> by lazy {
        // Built from stored JSON alone, with no seed from mock data, so with empty preferences
        // every playlist starts with no items.
        loadPlaylistItemsFromPrefs().mapValues { (_, ids) -> ids.toMutableSet() }.toMutableMap()
    }

    // ===== Interaction/comment state =====
    private val userInteractions: MutableMap<String, UserMovieInteraction> by lazy {
        // Seeded from the user-interactions asset. Like, bookmark, report, notify and video-time
        // updates replace entries in this map and are never written to preferences.
        loadInteractions().toMutableMap()
    }

    private val comments: MutableMap<String, MutableList<MovieComment>> by lazy {
        // The lists are copied into mutable lists so that submitComment and replyToComment can
        // insert into and replace entries in place.
        loadComments().mapValues { entry -> entry.value.toMutableList() }.toMutableMap()
    }

    /**
     * Rich movie records from movies.json. getMovie and getMovieDetails check these before the
     * mock-data entries. Any read or parse error leaves this map empty, so lookups fall through to
     * mock data.
     */
    private val richMovies: Map<String, RichMovieJson> by lazy {
        try {
            val json = appContext.assets.open("mock/movies.json").bufferedReader().use { it.readText() }
            val listType = object : TypeToken<List<RichMovieJson>>() {}
            val list: List<RichMovieJson> = gson.fromJson(json, listType.type) ?: emptyList()
            list.associateBy { normalizeMovieId(it.id) }
        } catch (e: Exception) {
            emptyMap()
        }
    }

    /**
     * Per-movie detail records that getMovieDetails uses for people, genres, media, streaming and
     * subtitle URLs. They are empty on any read or parse error.
     */
    private val richDetails: Map<String, MovieDetailsJson> by lazy {
        try {
            val json = appContext.assets.open("mock/movie-details.json").bufferedReader().use { it.readText() }
            val mapType = object : TypeToken<Map<String, MovieDetailsJson>>() {}
            val map: Map<String, MovieDetailsJson> = gson.fromJson(json, mapType.type) ?: emptyMap()
            // Normalize keys so both `m1` and numeric ids resolve to same entry
            map.mapKeys { (k, _) -> normalizeMovieId(k) }
        } catch (e: Exception) {
            emptyMap()
        }
    }

    /**
     * Both auth calls return the same constant token, and logout has no state to clear.
     */
    override suspend fun login(email: String, password: String): String = "fake"
    override suspend fun register(name: String, email: String, password: String): String = "fake"
    override suspend fun logout() { }

    override suspend fun getFeaturedMovies(): List<Movie> {
        // Featured is stored as the integer 1 in mock data. Featured titles are ordered by
        // popularityScore, highest first.
        return data.movies
            .filter { it.isFeatured == 1 }
            .sortedByDescending { it.popularityScore }
            .map { it.toDomainWithCategoryAndProgress() }
    }

    override suspend fun getPopularMovies(): List<Movie> {
        return data.movies
            .sortedByDescending { it.popularityScore }
            .map { it.toDomainWithCategoryAndProgress() }
    }

    override suspend fun getNewestMovies(): List<Movie> {
        // Because sortedByDescending is stable, titles with the same releaseYear keep their order
        // from the source file.
        return data.movies
            .sortedByDescending { it.releaseYear }
            .map { it.toDomainWithCategoryAndProgress() }
    }

    override suspend fun getRecommendations(): List<Movie> {
        // Titles with watch progress come first, newest release first, followed by popular titles
        // not already listed, and the combined list is capped at 30. Example: with 4 watched
        // titles among 50 movies, the result is those 4 plus the 26 most popular of the remaining
        // 46.
        val history = getHistory().sortedByDescending { it.releaseYear }
        val historyIds = history.map { it.id }.toSet()
        val popular = getPopularMovies().filter { it.id !in historyIds }
        return (history + popular).take(30)
    }

    override suspend fun getCategories(): List<Category> {
        // Categories are passed through from mock data in file order.
        return data.categories.map { Category(id = it.id.orEmpty(), name = it.name.orEmpty()) }
    }

    override suspend fun searchMovies(query: String, type: String?): List<Movie> {
        // The query is trimmed before the blank check, so a query of only spaces returns an empty
        // list.
        val q = query.trim()
        if (q.isBlank()) return emptyList()
        // Matching is a case-insensitive substring test on title or description. A null or blank
        // type matches every type; any other type must match exactly.
        return data.movies
            .asSequence()
            .filter { movie ->
                movie.title.contains(q, ignoreCase = true) ||
                    movie.description.contains(q, ignoreCase = true)
            }
            .filter { movie ->
                type.isNullOrBlank() || movie.type == type
            }
            .sortedByDescending { it.releaseYear }
            .map { it.toDomainWithCategoryAndProgress() }
            .toList()
    }

    override suspend fun getMovie(movieId: String): Movie? {
        // A rich record wins over the mock-data entry with the same normalized id; an id unknown
        // to both sources gives null.
        val rich = richMovies[normalizeMovieId(movieId)]
        if (rich != null) return rich.toDomain()
        return moviesById[normalizeMovieId(movieId)]?.toDomainWithCategoryAndProgress()
    }

    override suspend fun getTitleDetails(movieId: String): TitleDetails {
        // An unknown id falls back to the first mock-data movie, and only an empty mock-data
        // catalogue makes this throw IllegalArgumentException.
        val movie = getMovie(movieId) ?: run {
            // fallback to first mock movie if id missing
            moviesById.values.firstOrNull()?.toDomainWithCategoryAndProgress()
                ?: throw IllegalArgumentException("No mock movies found")
        }
        // title_details is keyed by a numeric string. That number is taken from the resolved
        // movie's id when it yields one; otherwise the caller's movieId is used as given.
        val detailsKey = legacyMovieNumericIdOrNull(movie.id)?.toString() ?: movieId
        val det: MockTitleDetails? = data.title_details[detailsKey]

        // With no detail entry, the qualities, cast, blogs and reviews lists are all empty.
        val qualities = (det?.qualities ?: emptyList()).map {
            MovieQuality(
                quality = it.quality,
                downloadUrl = it.downloadUrl,
                streamUrl = it.streamUrl,
                sizeBytes = it.sizeBytes,
                bandwidthKbps = it.bandwidthKbps
            )
        }

        val cast = mapRemoteCast(det?.cast ?: emptyList())

        // Blog ids are normalized so that they share a single form with ids used elsewhere.
        val blogs = (det?.blogs ?: emptyList()).map {
            BlogPost(
                id = normalizeBlogId(it.id),
                title = it.title,
                excerpt = it.excerpt,
                coverUrl = it.coverUrl,
                createdAt = it.createdAt
            )
        }

        // Both the review id and the author's user id are normalized.
        val reviews = (det?.reviews ?: emptyList()).map {
            Review(
                id = normalizeReviewId(it.id),
                userId = normalizeUserId(it.userId),
                userName = it.name,
                rating = it.rating,
                body = it.body,
                createdAt = it.createdAt,
                likes = it.likes,
                dislikes = it.dislikes
            )
        }

        // Related ids from the detail entry are looked up in moviesById, and ids with no matching
        // movie are dropped without error.
        val relatedFromAdmin = (det?.related ?: emptyList())
            .mapNotNull { relatedId -> moviesById[normalizeMovieId(relatedId.toString())] }
            .map { it.toDomainWithCategoryAndProgress() }

        // When no related title resolves, the fallback is the 10 newest other titles. For example,
        // a movie with no related list is shown the 10 most recent releases, leaving out itself.
        val similar = if (relatedFromAdmin.isNotEmpty()) {
            relatedFromAdmin
        } else {
            data.movies
                .asSequence()
                .filter { normalizeMovieId(it.id) != movie.id }
                .sortedByDescending { it.releaseYear }
                .take(10)
                .map { it.toDomainWithCategoryAndProgress() }
                .toList()
        }

        // Progress is looked up by the resolved movie's id and defaults to 0 when none is stored.
        return TitleDetails(
            movie = movie,
            qualities = qualities,
            cast = cast,
            related = similar,
            blogs = blogs,
            reviews = reviews,
            progressSeconds = progressSecondsByMovieId[movie.id].orZero()
        )
    }

    override suspend fun getHistory(): List<Movie> {
        // “History” behaves like continue watching for mock.
        return data.movies
            .map { it.toDomainWithCategoryAndProgress() }
            .filter { it.progressSeconds > 0 }
            .sortedByDescending { it.releaseYear } // approximate “watched recently”
    }

    override suspend fun saveHistory(movieId: String, progressSeconds: Int) {
        // Negative values are clamped to 0. The whole map is persisted on every call, so progress
        // survives a restart.
        progressSecondsByMovieId[normalizeMovieId(movieId)] = progressSeconds.coerceAtLeast(0)
        persistProgress()
    }

    override suspend fun getPlaylists(titleUid: String?): List<Playlist> {
        // Playlists are sorted by the raw id string, which orders ids as text, not as numbers.
        // containsTitle is true when titleUid is in that playlist's item set.
        val lists = playlistsById.values
            .sortedBy { it.id }
            .map {
                Playlist(
                    normalizePlaylistId(it.id),
                    it.name,
                    it.createdAt,
                    it.visibility,
                    containsTitle = playlistItemIdsByPlaylistId[normalizePlaylistId(it.id)].orEmpty().contains(titleUid)
                )
            }
        // When no playlist exists, a default "My List" with number 1 is returned. It is not added
        // to playlistsById, so later calls still see no stored playlists.
        return if (lists.isEmpty()) listOf(Playlist(legacyPlaylistPublicId(1L), "My List", "")) else lists
    }

    override suspend fun createPlaylist(name: String, visibility: String): String {
        // Delegates to the three-argument overload, passing null for creatorReview.
        return createPlaylist(name, visibility, null)
    }

    override suspend fun createPlaylist(name: String, visibility: String, creatorReview: String?): String {
        // The next number is one more than the largest number found in the existing keys after the
        // "pl" prefix is stripped, and 1 when none parses. Example: if the keys yield 3 and 7, the
        // new playlist gets number 8.
        val nextNumericId = (playlistsById.keys.mapNotNull { key ->
            legacyMovieNumericIdOrNull(key.removePrefix("pl")) ?: key.removePrefix("pl").toLongOrNull()
        }.maxOrNull() ?: 0L) + 1L
        val newId = legacyPlaylistPublicId(nextNumericId)
        val dto = PlaylistDto(
            id = newId,
            name = name.trim(),
            createdAt = "",
            description = "",
            visibility = visibility
        )
        // The map is updated before persisting, so the stored JSON already includes the new
        // playlist.
        playlistsById[newId] = dto
        persistPlaylists()
        return newId
    }

    override suspend fun addPlaylistCreatorPost(playlistId: String, body: String) {
        // In-memory mock doesn't persist creator posts; no-op
    }

    override suspend fun addToPlaylist(playlistId: String, movieId: String) {
        // getOrPut creates the item set on the first add. Because it is a set, adding the same
        // movie twice leaves one entry.
        playlistItemIdsByPlaylistId.getOrPut(playlistId) { mutableSetOf() }.add(movieId)
        persistPlaylistItems()
    }

    override suspend fun removeFromPlaylist(playlistId: String, movieId: String) {
        // Removing from an unknown playlist or removing an absent movie changes nothing, but the
        // item map is still persisted.
        playlistItemIdsByPlaylistId[playlistId]?.remove(movieId)
        persistPlaylistItems()
    }

    /**
     * Review submissions and votes are accepted and do nothing, so getTitleDetails keeps showing
     * only the reviews from mock data.
     */
    override suspend fun createOrUpdateReview(movieId: String, rating: Int, body: String) {}

    override suspend fun voteReview(reviewId: String, vote: Int) {}

    override suspend fun getWatchHistory(): List<WatchHistoryItem> {
        // The asset is reread on every call after a 400 ms pause.
        delay(400) // simulate network delay
        return try {
            val json = appContext.assets.open("mock/watch-history.json").bufferedReader().use { it.readText() }
            val list: List<WatchHistoryItemJson> =
                gson.fromJson(json, object : TypeToken<List<WatchHistoryItemJson>>() {}.type) ?: emptyList()
            // WatchHistoryItemType.valueOf throws on an unknown type string. The catch then turns
            // that single bad item into an empty result for the whole list.
            list.map { dto ->
                WatchHistoryItem(
                    id = dto.id,
                    movieId = normalizeMovieId(dto.movieId),
                    title = dto.title,
                    posterUrl = dto.posterUrl,
                    type = WatchHistoryItemType.valueOf(dto.type),
                    seriesId = dto.seriesId?.let { normalizeMovieId(it) },
                    seasonNumber = dto.seasonNumber,
                    episodeNumber = dto.episodeNumber,
                    episodeTitle = dto.episodeTitle,
                    lastWatchedAt = dto.lastWatchedAt,
                    progressMs = dto.progressMs,
                    totalMs = dto.totalMs,
                    isCompleted = dto.isCompleted
                )
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Because the asset is reread on every call, a "deleted" item shows up again in the next
     * getWatchHistory result.
     */
    override suspend fun deleteWatchHistoryItem(historyId: String): Boolean {
        // For mock, we just return true as if it succeeded.
        return true
    }

    override suspend fun getUserProfile(): UserProfile {
        // The profile is read from its asset on every call after a 300 ms pause.
        delay(300)
        return try {
            val json = appContext.assets.open("mock/user-profile.json").bufferedReader().use { it.readText() }
            val dto = gson.fromJson(json, UserProfileJson::class.java)
            // username is set to a constant here rather than read from the file.
            UserProfile(
                id = dto.id,
                name = dto.name,
                displayName = dto.displayName,
                email = dto.email,
                avatarUrl = dto.avatarUrl,
                phoneNumber = dto.phoneNumber,
                gender = dto.gender,
                dateOfBirth = dto.dateOfBirth,
                motherTongue = dto.motherTongue,
                englishLevel = dto.englishLevel,
                notifyMovieSuggestions = dto.notifyMovieSuggestions,
                notifyLearning = dto.notifyLearning,
                notifyEmailPromo = dto.notifyEmailPromo,
                profileCompletion = dto.profileCompletion,
                username = "moviebox_user"
            )
        } catch (e: Exception) {
            // Returned when the asset is missing or malformed: a built-in profile with empty
            // contact fields and profileCompletion at 0.5.
            UserProfile(
                id = "u1",
                name = "کاربر",
                displayName = "کاربر",
                email = "user@example.com",
                avatarUrl = "",
                phoneNumber = "",
                gender = "",
                dateOfBirth = "",
                motherTongue = "فارسی",
                englishLevel = "متوسط",
                notifyMovieSuggestions = true,
                notifyLearning = true,
                notifyEmailPromo = false,
                profileCompletion = 0.5f
            )
        }
    }

    override suspend fun saveUserProfile(profile: UserProfile) {
        // Only the delay runs, so a following getUserProfile still returns the asset's values.
        delay(400)
        // Mock repository does not persist profile changes.
    }

    private fun loadMockData(): MockApiData? {
        // Any exception yields null, and the data property replaces that with an empty
        // MockApiData.
        return try {
            val json = appContext.assets.open("mock-data.json").bufferedReader().use { it.readText() }
            gson.fromJson(json, MockApiData::class.java)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Converts a mock-data DTO into a Movie. The id is normalized, the category name comes from
     * categoriesById, progress comes from progressSecondsByMovieId (0 when absent), the integer
     * flag 1 becomes isFeatured true, and comments are always enabled.
     */
    private fun MovieDto.toDomainWithCategoryAndProgress(): Movie {
        val publicId = normalizeMovieId(id)
        val categoryName = categoriesById[categoryId].orEmpty()
        val progress = progressSecondsByMovieId[publicId] ?: 0
        return Movie(
            id = publicId,
            type = type,
            title = title,
            description = description,
            thumbnailUrl = thumbnail,
            posterUrl = posterUrl,
            backdropUrl = backdropUrl,
            hlsUrl = videoUrl,
            categoryId = categoryId,
            category = categoryName,
            durationSeconds = duration,
            releaseYear = releaseYear,
            imdbRating = imdbRating,
            ageRating = ageRating,
            isFeatured = (isFeatured == 1),
            popularityScore = popularityScore,
            progressSeconds = progress,
            commentsEnabled = true
        )
    }

    private fun persistProgress() {
        // The entire map is serialized each time. SharedPreferences.apply writes in the
        // background, so the call returns without waiting for disk.
        val json = gson.toJson(progressSecondsByMovieId)
        prefs.edit().putString("progress_json", json).apply()
    }

    private fun loadProgressFromPrefs(): Map<String, Int> {
        val json = prefs.getString("progress_json", null) ?: return emptyMap()
        return try {
            val mapType = object : TypeToken<Map<String, Int>>() {}
            val map: Map<String, Int> = gson.fromJson(json, mapType.type) ?: emptyMap()
            map.mapKeys { (k, _) -> normalizeMovieId(k) }
        } catch (_: Exception) {
            emptyMap()
        }
    }

    private fun persistPlaylists() {
        // Playlists are sorted by normalized id so the stored JSON has a stable order.
        val json = gson.toJson(playlistsById.values.sortedBy { normalizePlaylistId(it.id) })
        prefs.edit().putString("playlists_json", json).apply()
    }

    private fun loadPlaylistsFromPrefs(): List<PlaylistDto> {
        // A parse failure yields an empty list, which makes playlistsById fall back to the
        // mock-data seed.
        val json = prefs.getString("playlists_json", null) ?: return emptyList()
        return try {
            val type = object : TypeToken<List<PlaylistDto>>() {}
            gson.fromJson(json, type.type) ?: emptyList()
        } catch (_: Exception) {
            emptyList()
        }
    }

    private fun persistPlaylistItems() {
        // Gson writes each item set as a JSON array, which loadPlaylistItemsFromPrefs reads back
        // as a Set.
        val json = gson.toJson(playlistItemIdsByPlaylistId)
        prefs.edit().putString("playlist_items_json", json).apply()
    }

    private fun loadPlaylistItemsFromPrefs(): Map<String, Set<String>> {
        val json = prefs.getString("playlist_items_json", null) ?: return emptyMap()
        return try {
            val type = object : TypeToken<Map<String, Set<String>>>() {}
            val map: Map<String, Set<String>> = gson.fromJson(json, type.type) ?: emptyMap()
            // Playlist keys are normalized on load; the movie ids inside each set are kept exactly
            // as stored.
            map.mapKeys { (k, _) -> normalizePlaylistId(k) }
        } catch (_: Exception) {
            emptyMap()
        }
    }

    private fun loadInteractions(): Map<String, UserMovieInteraction> {
        return try {
            // The whole interaction map is read from the asset once, when userInteractions is
            // first used.
            val json = appContext.assets.open("mock/user-interactions.json").bufferedReader().use { it.readText() }
            val map: Map<String, InteractionJson> =
                gson.fromJson(json, object : TypeToken<Map<String, InteractionJson>>() {}.type) ?: emptyMap()
            map.mapKeys { (k, _) -> normalizeMovieId(k) }.mapValues { (_, v) ->
                UserMovieInteraction(
                    score = runCatching { VideoScoreState.valueOf(v.score) }.getOrDefault(VideoScoreState.NONE),
                    isBookmarked = v.isBookmarked,
                    isReported = v.isReported,
                    willBeNotified = v.willBeNotified,
                    videoTime = v.videoTime?.let { VideoTime(it.currentTimeMs, it.lastTimeMs, it.durationMs, it.isWatched, it.updatedAt) }
                )
            }
        } catch (_: Exception) {
            emptyMap()
        }
    }

    private fun loadComments(): Map<String, List<MovieComment>> {
        return try {
            // Comments are grouped by movie id and normalized in the same way as every other movie
            // key.
            val json = appContext.assets.open("mock/movie-comments.json").bufferedReader().use { it.readText() }
            val map: Map<String, List<CommentJson>> =
                gson.fromJson(json, object : TypeToken<Map<String, List<CommentJson>>>() {}.type) ?: emptyMap()
            map.mapKeys { (k, _) -> normalizeMovieId(k) }.mapValues { (_, list) ->
                list.map { c ->
                    val adminReply = c.adminReply?.let {
                        AdminReply(it.adminName, it.adminAvatarUrl, it.body, it.createdAt)
                    }
                    // Explicit messages take precedence. Without them, an admin reply becomes a
                    // single admin-authored message. Otherwise the thread is empty.
                    val messages = when {
                        c.messages.isNotEmpty() -> c.messages.map {
                            com.example.streamingapp.domain.model.CommentMessage(
                                id = it.id,
                                authorType = it.authorType,
                                authorName = it.authorName,
                                authorAvatarUrl = it.authorAvatarUrl,
                                body = it.body,
                                createdAt = it.createdAt
                            )
                        }
                        adminReply != null -> listOf(
                            com.example.streamingapp.domain.model.CommentMessage(
                                id = "${c.id}_admin",
                                authorType = "admin",
                                authorName = adminReply.adminName,
                                authorAvatarUrl = adminReply.adminAvatarUrl,
                                body = adminReply.body,
                                createdAt = adminReply.createdAt
                            )
                        )
                        else -> emptyList()
                    }
                    MovieComment(
                        id = c.id,
                        authorName = c.authorName,
                        authorAvatarUrl = c.authorAvatarUrl,
                        body = c.body,
                        hasSpoiler = c.hasSpoiler,
                        createdAt = c.createdAt,
                        likes = c.likes,
                        dislikes = c.dislikes,
                        messages = messages,
                        adminReply = adminReply,
                        isPending = c.isPending
                    )
                }
            }
        } catch (_: Exception) {
            emptyMap()
        }
    }

    /**
     * Converts a rich record into a Movie. The language, usage and quality strings are parsed
     * leniently, so an unknown name becomes null instead of throwing.
     */
    private fun RichMovieJson.toDomain(): Movie {
        val publicId = normalizeMovieId(id)
        return Movie(
            id = publicId,
            type = type,
            title = title,
            description = description,
            thumbnailUrl = thumbnailUrl,
            posterUrl = posterUrl,
            backdropUrl = backdropUrl,
            hlsUrl = hlsUrl,
            categoryId = categoryId,
            category = category,
            durationSeconds = durationSeconds,
            releaseYear = releaseYear,
            imdbRating = imdbRating,
            ageRating = ageRating,
            isFeatured = isFeatured,
            popularityScore = popularityScore,
            hasLearningContent = hasLearningContent,
            originalTitle = originalTitle,
            persianTitle = persianTitle,
            overview = overview,
            runtimeMinutes = runtimeMinutes,
            releaseDate = releaseDate,
            isReleased = isReleased,
            languageType = languageType?.let { runCatching { LanguageType.valueOf(it) }.getOrNull() },
            usageType = usageType?.let { runCatching { UsageType.valueOf(it) }.getOrNull() },
            hasSubs = hasSubs,
            isCam = isCam,
            isFree = isFree,
            defaultQuality = defaultQuality?.let { runCatching { VideoQuality.valueOf(it) }.getOrNull() },
            imdbId = imdbId,
            likedPercent = likedPercent,
            likesCount = likesCount,
            commentsCount = commentsCount,
            bookmarksCount = bookmarksCount,
            creditsStartMs = creditsStartMs,
            creditsEndMs = creditsEndMs,
            commentsEnabled = commentsEnabled
        )
    }

    override suspend fun getMovieDetails(movieId: String): MovieDetails {
        delay(300)
        val publicId = normalizeMovieId(movieId)
        // The fallback chain is the rich record, then getMovie, which checks rich data and then
        // mock data, then a placeholder Movie whose title is the id itself. This method never
        // fails on an unknown id.
        val movie = richMovies[publicId]?.toDomain() ?: getMovie(publicId) ?: Movie(
            id = publicId, type = "movie", title = publicId, description = "", thumbnailUrl = "", 
            posterUrl = "", backdropUrl = "", hlsUrl = "", categoryId = "1", category = "",
            durationSeconds = 0, releaseYear = 2024, imdbRating = 0.0, ageRating = "", isFeatured = false, popularityScore = 0
        )
        val richDetail = richDetails[publicId]
        // Every rich record is converted again on each call, for the similarByGenre lookup below.
        val allMovies = richMovies.values.map { it.toDomain() }

        return MovieDetails(
            movie = movie,
            countries = richDetail?.countries?.map { 
                com.example.streamingapp.domain.model.Country(it.id, it.originalTitle, it.persianTitle) 
            } ?: emptyList(),
            genres = richDetail?.genres?.map { 
                com.example.streamingapp.domain.model.Genre(it.id, it.originalTitle, it.persianTitle, it.slug) 
            } ?: emptyList(),
            cast = richDetail?.cast?.map {
                // Unknown role strings fall back per list: ACTOR for cast, and DIRECTOR, WRITER,
                // PRODUCER, COMPOSER and CINEMATOGRAPHER for the later lists.
                com.example.streamingapp.domain.model.PersonRole(
                    it.id, it.originalName, it.persianName, it.imageUrl, it.characterName,
                    runCatching { com.example.streamingapp.domain.model.PersonRoleType.valueOf(it.role) }
                        .getOrDefault(com.example.streamingapp.domain.model.PersonRoleType.ACTOR)
                )
            } ?: emptyList(),
            directors = richDetail?.directors?.map { 
                com.example.streamingapp.domain.model.PersonRole(
                    it.id, it.originalName, it.persianName, it.imageUrl, it.characterName,
                    runCatching { com.example.streamingapp.domain.model.PersonRoleType.valueOf(it.role) }
                        .getOrDefault(com.example.streamingapp.domain.model.PersonRoleType.DIRECTOR)
                )
            } ?: emptyList(),
            writers = richDetail?.writers?.map { 
                com.example.streamingapp.domain.model.PersonRole(
                    it.id, it.originalName, it.persianName, it.imageUrl, it.characterName,
                    runCatching { com.example.streamingapp.domain.model.PersonRoleType.valueOf(it.role) }
                        .getOrDefault(com.example.streamingapp.domain.model.PersonRoleType.WRITER)
                )
            } ?: emptyList(),
            producers = richDetail?.producers?.map { 
                com.example.streamingapp.domain.model.PersonRole(
                    it.id, it.originalName, it.persianName, it.imageUrl, it.characterName,
                    runCatching { com.example.streamingapp.domain.model.PersonRoleType.valueOf(it.role) }
                        .getOrDefault(com.example.streamingapp.domain.model.PersonRoleType.PRODUCER)
                )
            } ?: emptyList(),
            composers = richDetail?.composers?.map { 
                com.example.streamingapp.domain.model.PersonRole(
                    it.id, it.originalName, it.persianName, it.imageUrl, it.characterName,
                    runCatching { com.example.streamingapp.domain.model.PersonRoleType.valueOf(it.role) }
                        .getOrDefault(com.example.streamingapp.domain.model.PersonRoleType.COMPOSER)
                )
            } ?: emptyList(),
            cinematographers = richDetail?.cinematographers?.map { 
                com.example.streamingapp.domain.model.PersonRole(
                    it.id, it.originalName, it.persianName, it.imageUrl, it.characterName,
                    runCatching { com.example.streamingapp.domain.model.PersonRoleType.valueOf(it.role) }
                        .getOrDefault(com.example.streamingapp.domain.model.PersonRoleType.CINEMATOGRAPHER)
                )
            } ?: emptyList(),
            images = richDetail?.images?.map { 
                // An unknown image type becomes IMAGE, while entries in the trailers list are
                // always typed TRAILER.
                com.example.streamingapp.domain.model.MediaAsset(
                    it.id, runCatching { com.example.streamingapp.domain.model.MediaAssetType.valueOf(it.type) }
                        .getOrDefault(com.example.streamingapp.domain.model.MediaAssetType.IMAGE),
                    it.url, it.thumbnailUrl, it.title
                )
            } ?: emptyList(),
            trailers = richDetail?.trailers?.map { 
                com.example.streamingapp.domain.model.MediaAsset(
                    it.id, com.example.streamingapp.domain.model.MediaAssetType.TRAILER,
                    it.url, it.thumbnailUrl, it.title
                )
            } ?: emptyList(),
            streamingUrls = richDetail?.streamingUrls?.let {
                // Without streaming URLs in the details, only hls is filled, taken from the
                // movie's hlsUrl.
                StreamingUrls(
                    hls = it.hls, p1080 = it.p1080, p720 = it.p720, p480 = it.p480, p360 = it.p360,
                    secondaryHls = it.secondaryHls, secondaryP1080 = it.secondaryP1080,
                    secondaryP720 = it.secondaryP720, secondaryP480 = it.secondaryP480
                )
            } ?: StreamingUrls(hls = movie.hlsUrl),
            subtitleUrls = richDetail?.subtitleUrls?.let {
                SubtitleUrls(persianUrl = it.persianUrl, englishUrl = it.englishUrl)
            } ?: SubtitleUrls(),
            userInteraction = userInteractions[publicId] ?: UserMovieInteraction(),
            collection = richDetail?.collection?.let {
                com.example.streamingapp.domain.model.MovieCollection(it.id, it.title, it.bannerUrl)
            },
            similarByGenre = richDetail?.similarByGenre?.mapNotNull { elem ->
                when {
                    elem.isJsonPrimitive -> {
                        val id = elem.asString
                        val normalizedSimilarId = normalizeMovieId(id)
                        richMovies[normalizedSimilarId]?.toDomain() ?: allMovies.find { it.id == normalizedSimilarId }
                    }
                    elem.isJsonObject -> {
                        val sjDto = runCatching { gson.fromJson(elem, RichMovieJson::class.java) }.getOrNull()
                        sjDto?.toDomain()
                    }
                    else -> null
                }
            } ?: emptyList()
        )
    }

    override suspend fun getMoviePaginatedComments(movieId: String, page: Int): PaginatedComments {
        // Pages are 1-based and hold 10 comments each. Example: with 23 comments, page 3 covers
        // indexes 20 to 22, totalPages is (23 + 9) / 10 = 3, and page 4 is empty.
        delay(300)
        val publicId = normalizeMovieId(movieId)
        val all = comments[publicId].orEmpty()
        val pageSize = 10
        val start = (page - 1) * pageSize
        val end = minOf(start + pageSize, all.size)
        val items = if (start < all.size) all.subList(start, end) else emptyList()
        return PaginatedComments(
            items = items,
            currentPage = page,
            lastPage = ((all.size + pageSize - 1) / pageSize),
            totalCount = all.size
        )
    }

    /**
     * The like action toggles. LIKED becomes NONE, while NONE or DISLIKED becomes LIKED, and the
     * new state is returned.
     */
    override suspend fun likeMovie(movieId: String): VideoScoreState {
        delay(200)
        val publicId = normalizeMovieId(movieId)
        val current = userInteractions[publicId] ?: UserMovieInteraction()
        val newState = if (current.score == VideoScoreState.LIKED) VideoScoreState.NONE else VideoScoreState.LIKED
        userInteractions[publicId] = current.copy(score = newState)
        return newState
    }

    /**
     * This mirrors likeMovie: DISLIKED becomes NONE, and any other state becomes DISLIKED.
     */
    override suspend fun dislikeMovie(movieId: String): VideoScoreState {
        delay(200)
        val publicId = normalizeMovieId(movieId)
        val current = userInteractions[publicId] ?: UserMovieInteraction()
        val newState = if (current.score == VideoScoreState.DISLIKED) VideoScoreState.NONE else VideoScoreState.DISLIKED
        userInteractions[publicId] = current.copy(score = newState)
        return newState
    }

    /**
     * Flips the bookmark flag and returns the new value; the change lives only in memory.
     */
    override suspend fun bookmarkMovie(movieId: String): Boolean {
        delay(200)
        val publicId = normalizeMovieId(movieId)
        val current = userInteractions[publicId] ?: UserMovieInteraction()
        val newState = !current.isBookmarked
        userInteractions[publicId] = current.copy(isBookmarked = newState)
        return newState
    }

    /**
     * A null argument keeps the current value, so callers can update any subset of score, saved
     * and seenAnswer.
     */
    override suspend fun updateMovieInteraction(
        movieId: String,
        score: VideoScoreState?,
        saved: Boolean?,
        seenAnswer: Boolean?
    ): UserMovieInteraction {
        val publicId = normalizeMovieId(movieId)
        val current = userInteractions[publicId] ?: UserMovieInteraction()
        val updated = current.copy(
            score = score ?: current.score,
            isBookmarked = saved ?: current.isBookmarked,
            seenAnswer = seenAnswer ?: current.seenAnswer
        )
        userInteractions[publicId] = updated
        return updated
    }

    /**
     * A report only ever sets isReported, ignores reasonCode and always returns true.
     */
    override suspend fun reportMovie(movieId: String, reasonCode: String): Boolean {
        delay(300)
        val publicId = normalizeMovieId(movieId)
        val current = userInteractions[publicId] ?: UserMovieInteraction()
        userInteractions[publicId] = current.copy(isReported = true)
        return true
    }

    /**
     * Flips willBeNotified and returns the new value.
     */
    override suspend fun toggleNotifyOnRelease(movieId: String): Boolean {
        delay(200)
        val publicId = normalizeMovieId(movieId)
        val current = userInteractions[publicId] ?: UserMovieInteraction()
        val newState = !current.willBeNotified
        userInteractions[publicId] = current.copy(willBeNotified = newState)
        return newState
    }

    override suspend fun updateVideoTime(movieId: String, currentMs: Long, totalWatchedMs: Long): VideoTime {
        val publicId = normalizeMovieId(movieId)
        val current = userInteractions[publicId] ?: UserMovieInteraction()
        
        val movie = richMovies[publicId]
        // The duration in milliseconds comes from the rich record, then from getMovie, and finally
        // from the previously stored videoTime, or 0 when none of these exists.
        val duration = if (movie != null) {
            movie.durationSeconds * 1000L
        } else {
            val movieFromLegacy = getMovie(publicId)
            if (movieFromLegacy != null) {
                movieFromLegacy.durationSeconds * 1000L
            } else {
                current.videoTime?.durationMs ?: 0L
            }
        }
        
        // A title counts as watched at 95% of its duration. Example: for a 100-second title
        // (100000 ms), a currentMs of 95000 or more marks it watched. A duration of 0 never counts
        // as watched.
        val isWatched = duration > 0 && currentMs >= (duration * 0.95)
        
        val videoTime = VideoTime(
            currentTimeMs = currentMs,
            lastTimeMs = totalWatchedMs,
            durationMs = duration,
            isWatched = isWatched,
            updatedAt = System.currentTimeMillis().toString()
        )
        
        userInteractions[publicId] = current.copy(videoTime = videoTime)
        return videoTime
    }

    override suspend fun submitComment(movieId: String, body: String, hasSpoiler: Boolean): MovieComment {
        delay(400)
        // New comments get a random UUID, the fixed author name used for the current user, and
        // isPending set to true.
        val newComment = MovieComment(
            id = UUID.randomUUID().toString(),
            authorName = "شما",
            body = body,
            hasSpoiler = hasSpoiler,
            createdAt = System.currentTimeMillis().toString(),
            isPending = true
        )
        val publicId = normalizeMovieId(movieId)
        val list = comments.getOrPut(publicId) { mutableListOf() }
        // Inserting at index 0 keeps the list newest first, so the new comment appears at the top
        // of page 1.
        list.add(0, newComment)
        return newComment
    }

    override suspend fun replyToComment(movieId: String, commentId: String, body: String): MovieComment {
        delay(300)
        val publicId = normalizeMovieId(movieId)
        val list = comments.getOrPut(publicId) { mutableListOf() }
        val idx = list.indexOfFirst { it.id == commentId }
        // Replying to a comment id that is not in this movie's list throws instead of creating a
        // comment.
        if (idx < 0) throw IllegalArgumentException("Comment not found")
        val newMsg = com.example.streamingapp.domain.model.CommentMessage(
            id = UUID.randomUUID().toString(),
            authorType = "user",
            authorName = "شما",
            body = body,
            createdAt = System.currentTimeMillis().toString()
        )
        // Messages are appended to a copy of the comment, and that copy replaces the original at
        // the same index.
        val updated = list[idx].copy(messages = list[idx].messages + newMsg)
        list[idx] = updated
        return updated
    }

    override suspend fun getUserInteraction(movieId: String): UserMovieInteraction {
        // Returns a default interaction for a movie with no stored entry; the default is not added
        // to the map.
        delay(100)
        val publicId = normalizeMovieId(movieId)
        return userInteractions[publicId] ?: UserMovieInteraction()
    }

    private fun normalizeMovieId(rawId: String): String {
        // Any id already starting with "m" is returned unchanged. A numeric id such as "42" goes
        // through legacyMoviePublicId, and any other id is returned as is.
        if (rawId.startsWith("m")) return rawId
        return rawId.toLongOrNull()?.let(::legacyMoviePublicId) ?: rawId
    }

    private fun normalizePlaylistId(rawId: String): String {
        // The same rule applies to playlists with the "pl" prefix; the helpers below do the same
        // for reviews, people, blogs and users with their own prefixes.
        if (rawId.startsWith("pl")) return rawId
        return rawId.toLongOrNull()?.let(::legacyPlaylistPublicId) ?: rawId
    }

    private fun normalizeReviewId(rawId: String): String {
        if (rawId.startsWith("rev")) return rawId
        return rawId.toLongOrNull()?.let(::legacyReviewPublicId) ?: rawId
    }

    private fun normalizePersonId(rawId: String): String {
        if (rawId.startsWith("person_")) return rawId
        return rawId.toLongOrNull()?.let(::legacyPersonPublicId) ?: rawId
    }

    private fun normalizeBlogId(rawId: String): String {
        if (rawId.startsWith("blog_")) return rawId
        return rawId.toLongOrNull()?.let(::legacyBlogPublicId) ?: rawId
    }

    private fun normalizeUserId(rawId: String): String {
        if (rawId.startsWith("u")) return rawId
        return rawId.toLongOrNull()?.let(::legacyUserPublicId) ?: rawId
    }

    /**
     * Maps a missing progress value to 0 for getTitleDetails.
     */
    private fun Int?.orZero(): Int = this ?: 0
}
