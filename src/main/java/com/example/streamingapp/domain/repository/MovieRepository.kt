/*
 * Declares the app's data operations for accounts, profile, catalog, playlists, comments, title
 * interactions and watch history. Abstract members must be implemented; the rest have default
 * bodies that either delegate to simpler members, return neutral values such as false, an empty
 * list or Unit, or throw. An implementation therefore overrides only what its backend supports.
 * Callers must be ready for UnsupportedOperationException or IllegalStateException from the
 * throwing defaults.
 */
package com.example.streamingapp.domain.repository

import com.example.streamingapp.domain.model.CatalogFilter
import com.example.streamingapp.domain.model.CatalogFilterOption
import com.example.streamingapp.domain.model.CatalogFilterOptions
import com.example.streamingapp.domain.model.Category
import com.example.streamingapp.domain.model.CinematicTasteProfile
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.MovieComment
import com.example.streamingapp.domain.model.MovieDetails
import com.example.streamingapp.domain.model.PaginatedComments
import com.example.streamingapp.domain.model.PersonDetails
import com.example.streamingapp.domain.model.Playlist
import com.example.streamingapp.domain.model.PrivacyPolicyDocument
import com.example.streamingapp.domain.model.SavedCatalogFilter
import com.example.streamingapp.domain.model.TitleDetails
import com.example.streamingapp.domain.model.UserMovieInteraction
import com.example.streamingapp.domain.model.UserPlaylistDraft
import com.example.streamingapp.domain.model.UserProfile
import com.example.streamingapp.domain.model.VideoScoreState
import com.example.streamingapp.domain.model.VideoTime
import com.example.streamingapp.domain.model.WatchHistoryItem
import java.io.FileNotFoundException

interface MovieRepository {
    suspend fun login(email: String, password: String): String
    suspend fun register(name: String, email: String, password: String): String
    /**
     * By default avatarPreset and username are ignored. The identifier goes to register as the
     * email, and success means register returned a non-blank string.
     */
    suspend fun registerAccount(
        name: String,
        identifier: String,
        password: String,
        avatarPreset: String? = null,
        username: String? = null,
    ): RegistrationResult = RegistrationResult(register(name, identifier, password).isNotBlank())
    /**
     * The default reports that no email code is needed and leaves challengeId null, which points
     * callers to changePassword rather than changePasswordWithCode.
     */
    suspend fun preparePasswordChange(): PasswordChangePreparation = PasswordChangePreparation(requiresEmailCode = false)
    suspend fun changePassword(currentPassword: String, newPassword: String): Boolean = false
    suspend fun changePasswordWithCode(challengeId: String, code: String, newPassword: String): Boolean = false
    suspend fun deleteOwnAccount(): Boolean = false
    suspend fun passwordRecoveryEnabled(): Boolean = false
    /**
     * Unlike its neighbours, this default throws instead of returning false, so callers can check
     * passwordRecoveryEnabled first, which itself defaults to false.
     */
    suspend fun forgotPassword(identifier: String): String =
        throw UnsupportedOperationException("Password recovery is unavailable")
    suspend fun verifyRegistration(email: String, challengeId: String, code: String): Boolean = false
    suspend fun resetPassword(identifier: String, challengeId: String, code: String, password: String): Boolean = false

    suspend fun getUserProfile(): UserProfile?
    suspend fun saveUserProfile(profile: UserProfile)
    @Throws(FileNotFoundException::class)
    suspend fun uploadProfileAvatar(localUri: String): String =
        throw UnsupportedOperationException("Avatar upload requires a repository adapter")
    suspend fun logout()
    fun isLoggedIn(): Boolean

    suspend fun getFeaturedMovies(): List<Movie>
    suspend fun getPopularMovies(): List<Movie>
    suspend fun getNewestMovies(): List<Movie>
    suspend fun getCategories(): List<Category>
    suspend fun getTitleDetails(movieId: String): TitleDetails?
    suspend fun getMovie(movieId: String): Movie?
    suspend fun getMovieDetails(movieId: String): MovieDetails?
    suspend fun getMoviePaginatedComments(movieId: String, page: Int): PaginatedComments
    /**
     * The default null titleUid lets one call fetch playlists without relating them to a title.
     */
    suspend fun getPlaylists(titleUid: String? = null): List<Playlist>
    suspend fun createPlaylist(name: String, visibility: String = "PRIVATE"): String
    /**
     * By default creatorReview is discarded and only name and visibility reach the two-argument
     * overload. The draft overload below routes through here, so a review survives only if this
     * method is overridden.
     */
    suspend fun createPlaylist(name: String, visibility: String, creatorReview: String?): String =
        createPlaylist(name, visibility)
    suspend fun createPlaylist(draft: UserPlaylistDraft): String =
        createPlaylist(draft.name, draft.visibility, draft.creatorReview)
    /**
     * The playlist is created first to obtain the id that addToPlaylist needs. If adding fails,
     * the exception propagates and the new playlist is left in place without the title.
     */
    suspend fun createPlaylistWithTitle(draft: UserPlaylistDraft, titleUid: String): String {
        val playlistId = createPlaylist(draft)
        addToPlaylist(playlistId, titleUid)
        return playlistId
    }
    suspend fun updatePlaylist(playlistId: String, draft: UserPlaylistDraft): Unit =
        throw UnsupportedOperationException("Playlist editing is not supported by this repository")
    suspend fun deletePlaylist(playlistId: String): Unit =
        throw UnsupportedOperationException("Playlist deletion is not supported by this repository")
    suspend fun addToPlaylist(playlistId: String, movieId: String)
    /**
     * A null or blank note falls back to the plain add. For example, a note of "  " proceeds
     * normally, while any note with visible characters throws.
     */
    suspend fun addToPlaylist(playlistId: String, movieId: String, note: String?) {
        if (!note.isNullOrBlank()) {
            throw UnsupportedOperationException("Title writing is not supported by this repository")
        }
        addToPlaylist(playlistId, movieId)
    }
    /**
     * The default does nothing, so removal appears to succeed even where no backend supports it.
     */
    suspend fun removeFromPlaylist(playlistId: String, movieId: String) = Unit
    suspend fun addPlaylistCreatorPost(playlistId: String, body: String): Unit =
        throw UnsupportedOperationException("Creator posts are not supported by this repository")
    suspend fun searchMovies(query: String, type: String? = null): List<Movie>
    /**
     * The default uses only query and contentType, so every other field of the filter has no
     * effect unless this method is overridden.
     */
    suspend fun filterMovies(filter: CatalogFilter): List<Movie> =
        searchMovies(filter.query, filter.contentType)
    /**
     * The default yields a single page. With a null cursor it returns the full searchMovies
     * result, and with any cursor it returns an empty list, which ends paging after one request.
     */
    suspend fun searchMoviePage(query: String, type: String? = null, cursor: String? = null): CatalogSearchPage =
        CatalogSearchPage(if (cursor == null) searchMovies(query, type) else emptyList())
    suspend fun getCatalogFilterOptions(): CatalogFilterOptions = CatalogFilterOptions()
    /**
     * Saved catalogue filters kept on the account. The default, for a backend without them, has
     * none, so only the filters saved on the device remain.
     */
    suspend fun getSavedFilters(): List<SavedCatalogFilter> = emptyList()
    suspend fun searchCatalogPeople(query: String): List<CatalogFilterOption> = emptyList()
    suspend fun getPersonDetails(personId: String, sort: String): PersonDetails =
        throw UnsupportedOperationException("Person details are unavailable")

    suspend fun bookmarkMovie(movieId: String): Boolean
    suspend fun submitComment(movieId: String, body: String, hasSpoiler: Boolean): MovieComment?
    suspend fun replyToComment(movieId: String, commentId: String, body: String): MovieComment?
    suspend fun likeMovie(movieId: String): VideoScoreState
    suspend fun dislikeMovie(movieId: String): VideoScoreState
    /**
     * None of the arguments are applied by default; the call always throws.
     */
    suspend fun updateMovieInteraction(
        movieId: String,
        score: VideoScoreState? = null,
        saved: Boolean? = null,
        seenAnswer: Boolean? = null,
    ): UserMovieInteraction = throw UnsupportedOperationException("Desired interaction updates are unavailable")
    suspend fun reportMovie(movieId: String, reasonCode: String): Boolean
    /**
     * The default is a no-op, so presence updates are optional for implementations.
     */
    suspend fun setAppPresence(online: Boolean): Unit = Unit
    suspend fun toggleNotifyOnRelease(movieId: String): Boolean
    suspend fun deleteWatchHistoryItem(historyId: String): Boolean = false

    suspend fun saveHistory(movieId: String, progressSeconds: Int)
    suspend fun getHistory(): List<Movie>
    suspend fun getWatchHistory(): List<WatchHistoryItem>
    /**
     * The default profile is marked not ready and carries fixed title and description strings, so
     * screens can show it before any taste data exists.
     */
    suspend fun getCinematicTasteProfile(): CinematicTasteProfile = CinematicTasteProfile(
        isReady = false,
        title = "سلیقهٔ سینمایی من",
        message = "پروفایل سلیقه‌ات در حال شکل‌گیری است؛ چند عنوان بیشتر تماشا یا ارزیابی کن.",
    )
    suspend fun getSavedTitles(): List<Movie> = emptyList()
    /**
     * error throws IllegalStateException, unlike the UnsupportedOperationException thrown by the
     * other unsupported defaults.
     */
    suspend fun getPrivacyPolicy(): PrivacyPolicyDocument = error("Policy unavailable")
    suspend fun getUserInteraction(movieId: String): UserMovieInteraction
    suspend fun getRecommendations(): List<Movie>

    suspend fun updateVideoTime(movieId: String, currentMs: Long, totalWatchedMs: Long): VideoTime
    suspend fun createOrUpdateReview(movieId: String, rating: Int, body: String): Unit
    suspend fun voteReview(reviewId: String, vote: Int): Unit
}
