/*
 * Implements MovieRepository over the remote StreamingApi: each repository call becomes one or
 * more HTTP calls, and the response DTOs are mapped into domain models. Session state lives in
 * authStore. Login, registration, verification, logout and account deletion write or clear it, and
 * isLoggedIn reads it. The only state kept in this class is pendingRegistration. registerAccount
 * sets it when the server asks for a code, and verifyRegistration consumes it, so those two must
 * run on the same instance and in that order. Methods that need authStore or context throw when
 * the instance was built with the api-only constructor.
 */
package com.example.streamingapp.data.repository

import android.content.Context
import android.net.Uri
import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.remote.AddPlaylistItemRequest
import com.example.streamingapp.data.remote.CatalogOptionDto
import com.example.streamingapp.data.remote.CommentRequest
import com.example.streamingapp.data.remote.CreatePlaylistItemRequest
import com.example.streamingapp.data.remote.CreatePlaylistRequest
import com.example.streamingapp.data.remote.HistoryRequest
import com.example.streamingapp.data.remote.MovieInteractionUpdateRequest
import com.example.streamingapp.data.remote.NetworkModule
import com.example.streamingapp.data.remote.PlaylistCreatorPostRequest
import com.example.streamingapp.data.remote.ProfileUpdateRequest
import com.example.streamingapp.data.remote.RegistrationVerifyRequest
import com.example.streamingapp.data.remote.ReportMovieRequest
import com.example.streamingapp.data.remote.ReviewRequest
import com.example.streamingapp.data.remote.StreamingApi
import com.example.streamingapp.data.remote.UpdatePlaylistRequest
import com.example.streamingapp.data.remote.VideoTimeRequest
import com.example.streamingapp.data.remote.VoteRequest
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
import com.example.streamingapp.domain.model.PersonTitle
import com.example.streamingapp.domain.model.Playlist
import com.example.streamingapp.domain.model.PlaylistPosterPreview
import com.example.streamingapp.domain.model.PrivacyPolicyDocument
import com.example.streamingapp.domain.model.TitleDetails
import com.example.streamingapp.domain.model.UserMovieInteraction
import com.example.streamingapp.domain.model.UserPlaylistDraft
import com.example.streamingapp.domain.model.UserProfile
import com.example.streamingapp.domain.model.VideoScoreState
import com.example.streamingapp.domain.model.VideoTime
import com.example.streamingapp.domain.model.WatchHistoryItem
import com.example.streamingapp.domain.model.WatchHistoryItemType
import com.example.streamingapp.domain.model.legacyPlaylistNumericIdOrNull
import com.example.streamingapp.domain.model.legacyReviewNumericIdOrNull
import com.example.streamingapp.domain.model.social.SocialPlaylistPoster
import com.example.streamingapp.domain.model.social.SocialPlaylistSummary
import com.example.streamingapp.domain.repository.CatalogSearchPage
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.domain.repository.PasswordChangePreparation
import com.example.streamingapp.domain.repository.RegistrationResult
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The primary constructor is private, so instances come only from the two secondary constructors.
 * One wires a real session store and an authenticated API. The other takes a ready StreamingApi
 * and leaves authStore and context null.
 */
class NetworkMovieRepository private constructor(
    private val authStore: AuthStore?,
    private val api: StreamingApi,
    private val context: Context?,
) : MovieRepository {
    /**
     * In-memory only and lost with the instance. It holds the plaintext registration fields so
     * that verifyRegistration can resubmit them with the code for non-email identifiers.
     */
    private var pendingRegistration: PendingRegistration? = null

    /**
     * Passes a lambda instead of a token value, so each time it is invoked it yields whatever
     * authStore holds then. Later login or logout therefore needs no new api instance.
     */
    constructor(authStore: AuthStore, context: Context? = null) : this(
        authStore = authStore,
        api = NetworkModule.createApi(tokenProvider = { authStore.getToken() }),
        context = context,
    )

    /**
     * With this constructor authStore and context are null. isLoggedIn is always false, every
     * method that calls requireNotNull(authStore) throws IllegalArgumentException, and
     * uploadProfileAvatar throws before reading anything.
     */
    constructor(api: StreamingApi) : this(authStore = null, api = api, context = null)

    /**
     * Derived on every read from the stored token, not cached, so it reflects the latest
     * setSession or clear.
     */
    override fun isLoggedIn(): Boolean = authStore?.getToken() != null

    override suspend fun getPersonDetails(personId: String, sort: String): PersonDetails {
        val response = api.person(
            id = personId,
            sort = sort,
        )

        // The display name prefers a non-blank Persian name and falls back to the original name,
        // or an empty string when both are missing. Each title follows the same rule but falls
        // back to title.title. popularityScore is filled from the response's popularitySignals.
        return PersonDetails(
            id = response.person.id,
            name = response.person.persianName?.takeIf(String::isNotBlank)
                ?: response.person.originalName.orEmpty(),
            originalName = response.person.originalName,
            imageUrl = response.person.imageUrl,
            titles = response.titles.map { title ->
                PersonTitle(
                    id = title.id,
                    type = title.type,
                    title = title.persianTitle?.takeIf(String::isNotBlank) ?: title.title,
                    posterUrl = title.posterUrl,
                    releaseYear = title.releaseYear,
                    imdbRating = title.imdbRating,
                    playsAndDownloads = title.playsAndDownloads,
                    popularitySignals = title.popularitySignals,
                )
            },
            availableSorts = response.availableSorts,
        )
    }

    override suspend fun login(email: String, password: String): String {
        // authRequest decides how the identifier is placed in the payload; the returned token
        // becomes the stored session together with the user id, which may be null.
        val response = api.login(authRequest(email, password))
        // A response without a token is treated as a failed login and surfaces as
        // IllegalArgumentException; the session is left untouched.
        val token = response.token ?: throw IllegalArgumentException("پاسخ ورود فاقد توکن است")
        requireNotNull(authStore).setSession(token, response.user?.id)
        return token
    }

    override suspend fun register(name: String, email: String, password: String): String {
        val response = api.register(authRequest(email, password, name))
        // Here a missing token means the account awaits verification, so this simple variant
        // throws, and callers that must handle verification use registerAccount.
        val token = response.token ?: throw IllegalArgumentException("تأیید ایمیل برای تکمیل ثبت\u200cنام لازم است")
        requireNotNull(authStore).setSession(token, response.user?.id)
        return token
    }

    override suspend fun registerAccount(
        name: String,
        identifier: String,
        password: String,
        avatarPreset: String?,
        username: String?,
    ): RegistrationResult {
        // Sends the optional avatar preset and username with the same request that creates the
        // account.
        val response = api.register(authRequest(identifier, password, name, avatarPreset, username))
        val token = response.token
        // A token in the response means no verification step is needed: the session is stored at
        // once and pendingRegistration is not touched.
        if (token != null) {
            requireNotNull(authStore).setSession(token, response.user?.id)
            return RegistrationResult(authenticated = true)
        }
        // Without a token the server expects a code. The identifier is trimmed before being kept,
        // so the later resubmission sends the same normalized value.
        pendingRegistration = PendingRegistration(
            name = name,
            identifier = identifier.trim(),
            password = password,
            avatarPreset = avatarPreset,
            username = username,
        )
        // challengeId comes straight from the response and may be null if the server omits it.
        return RegistrationResult(authenticated = false, challengeId = response.challengeId)
    }

    override suspend fun verifyRegistration(email: String, challengeId: String, code: String): Boolean {
        val normalized = email.trim()
        // E-mail identifiers use the verify endpoint; others resubmit the pending registration with the code.
        val response = if (normalized.contains('@')) {
            api.verifyRegistration(RegistrationVerifyRequest(normalized.lowercase(), challengeId, code))
        } else {
            // Non-email identifiers need the data saved by registerAccount; without it, for
            // example after the instance was recreated, this throws IllegalArgumentException
            // instead of sending a request.
            val pending = pendingRegistration
                ?: throw IllegalArgumentException("اطلاعات ثبت\u200cنام منقضی شده است؛ دوباره تلاش کنید")
            // Rebuilds the original registration payload and copies in challengeId and code, so
            // the register endpoint receives the full account data plus the verification pair.
            api.register(
                authRequest(
                    identifier = pending.identifier,
                    password = pending.password,
                    name = pending.name,
                    avatarPreset = pending.avatarPreset,
                    username = pending.username,
                ).copy(challengeId = challengeId, code = code),
            )
        }
        // No token means the code was not accepted. It returns false and keeps
        // pendingRegistration, so the user can retry with another code.
        val token = response.token ?: return false
        requireNotNull(authStore).setSession(token, response.user?.id)
        // Cleared only after a successful session is stored, so a half-finished verification never
        // drops the data needed to retry.
        pendingRegistration = null
        return true
    }

    override suspend fun passwordRecoveryEnabled(): Boolean =
        api.authCapabilities().passwordRecoveryEnabled

    override suspend fun forgotPassword(identifier: String): String {
        // The empty password is never sent; authRequest is used here only to split the identifier
        // into the email and phone fields that ForgotPasswordRequest takes.
        val payload = authRequest(identifier, "")
        // A response without a challengeId yields an empty string instead of null.
        return api.forgotPassword(
            com.example.streamingapp.data.remote.ForgotPasswordRequest(payload.email, payload.phone),
        ).challengeId.orEmpty()
    }

    override suspend fun resetPassword(
        identifier: String,
        challengeId: String,
        code: String,
        password: String,
    ): Boolean {
        // Reuses authRequest for the same email/phone split as forgotPassword, with the same
        // identifier so the challenge matches.
        val payload = authRequest(identifier, password)
        // The new password fills both password and passwordConfirmation, so the confirmation check
        // on the server always sees identical values.
        return api.resetPassword(
            com.example.streamingapp.data.remote.ResetPasswordRequest(
                email = payload.email,
                phone = payload.phone,
                challengeId = challengeId,
                code = code,
                password = password,
                passwordConfirmation = password,
            ),
        ).passwordReset
    }

    /**
     * Password-based change: passwordConfirmation mirrors password for the same reason as in
     * resetPassword.
     */
    override suspend fun changePassword(currentPassword: String, newPassword: String): Boolean =
        api.changePassword(
            com.example.streamingapp.data.remote.ChangePasswordRequest(
                currentPassword = currentPassword,
                password = newPassword,
                passwordConfirmation = newPassword,
            ),
        ).passwordChanged

    /**
     * Asks the server whether an email code is needed. When requiresEmailCode is true, the
     * returned challengeId is meant for changePasswordWithCode.
     */
    override suspend fun preparePasswordChange(): PasswordChangePreparation {
        val response = api.requestPasswordChange()
        return PasswordChangePreparation(
            requiresEmailCode = response.requiresEmailCode,
            challengeId = response.challengeId,
        )
    }

    /**
     * Code-based change: currentPassword is sent as null and the challengeId and code from
     * preparePasswordChange prove identity instead.
     */
    override suspend fun changePasswordWithCode(
        challengeId: String,
        code: String,
        newPassword: String,
    ): Boolean = api.changePassword(
        com.example.streamingapp.data.remote.ChangePasswordRequest(
            currentPassword = null,
            password = newPassword,
            passwordConfirmation = newPassword,
            challengeId = challengeId,
            code = code,
        ),
    ).passwordChanged

    /**
     * validated() runs on the response before it is returned, so callers receive only what that
     * check lets through.
     */
    override suspend fun getPrivacyPolicy(): PrivacyPolicyDocument =
        api.privacyPolicy().validated()

    override suspend fun deleteOwnAccount(): Boolean {
        // AccountDeletionConfirmation is built with its default arguments only.
        val deleted = api.deleteAccount(
            com.example.streamingapp.domain.model.AccountDeletionConfirmation(),
        ).deleted
        // The local session is cleared only when the server reports deletion. If deleted is false
        // the user stays logged in and false is returned.
        if (deleted) requireNotNull(authStore).clear()
        return deleted
    }

    override suspend fun logout() {
        // The finally block clears the local session even when the server call throws; that
        // exception still propagates to the caller after the clear.
        try {
            api.logout()
        } finally {
            requireNotNull(authStore).clear()
        }
    }

    /**
     * A null item list maps to an empty list, as in the other list getters here.
     */
    override suspend fun getFeaturedMovies(): List<Movie> =
        api.featured().items.orEmpty().map { it.toDomain() }

    override suspend fun getPopularMovies(): List<Movie> =
        api.movies(sort = "popular").items.orEmpty().map { it.toDomain() }

    override suspend fun getNewestMovies(): List<Movie> =
        api.newReleases().items.orEmpty().map { it.toDomain() }

    /**
     * Recommendations have no separate endpoint and return exactly the popular list.
     */
    override suspend fun getRecommendations(): List<Movie> =
        getPopularMovies()

    /**
     * Categories without an id are dropped, and a missing name becomes an empty string.
     */
    override suspend fun getCategories(): List<Category> =
        api.categories().items.orEmpty().mapNotNull { it.id?.let { categoryId -> Category(categoryId, it.name.orEmpty()) } }

    /**
     * Returns only the first page: the cursor is null and the next cursor is discarded.
     */
    override suspend fun searchMovies(query: String, type: String?): List<Movie> =
        searchMoviePage(query = query, type = type, cursor = null).items

    override suspend fun searchMoviePage(query: String, type: String?, cursor: String?): CatalogSearchPage {
        val response = api.search(query = query, type = type, cursor = cursor)
        // Only these four result types become movies; person results and any other type in the
        // same response are dropped here.
        val titles = response.items.orEmpty()
            .filter { it.type in setOf("movie", "series", "playlist", "comparison") }
            .map { it.toDomain() }
        // A cursor is kept only when the server also says hasMore and the cursor is non-blank. For
        // example, hasMore true with cursor "" gives null, so the page reports hasMore false and
        // paging stops.
        val nextCursor = response.pagination?.nextCursor?.takeIf {
            response.pagination?.hasMore == true && it.isNotBlank()
        }
        return CatalogSearchPage(
            items = titles,
            nextCursor = nextCursor,
            hasMore = nextCursor != null,
        )
    }

    /**
     * The query is trimmed and sent only when at least two characters remain, so "a " sends no
     * query. Empty id sets become null instead of empty lists. contentType defaults to "all", and
     * matchAllGenres chooses genreMode "all" or "any". Results are capped at one page of 50.
     */
    override suspend fun filterMovies(filter: CatalogFilter): List<Movie> =
        api.movies(
            query = filter.query.trim().takeIf { it.length >= 2 },
            type = filter.contentType ?: "all",
            sort = filter.sort,
            genres = filter.genreIds.takeIf(Set<String>::isNotEmpty)?.toList(),
            genreMode = if (filter.matchAllGenres) "all" else "any",
            countries = filter.countryIds.takeIf(Set<String>::isNotEmpty)?.toList(),
            categories = filter.categoryIds.takeIf(Set<String>::isNotEmpty)?.toList(),
            people = filter.personIds.takeIf(Set<String>::isNotEmpty)?.toList(),
            yearFrom = filter.yearFrom,
            yearTo = filter.yearTo,
            minRating = filter.minRating,
            maxRating = filter.maxRating,
            perPage = 50,
            person = filter.personId,
            personRole = filter.personRole,
        ).items.orEmpty().map { it.toDomain() }

    /**
     * Genres and countries are fetched one after the other, and categories are always an empty
     * list.
     */
    override suspend fun getCatalogFilterOptions(): CatalogFilterOptions = CatalogFilterOptions(
        genres = api.genres().items.orEmpty().toCatalogFilterOptions(),
        countries = api.countries().items.orEmpty().toCatalogFilterOptions(),
        categories = emptyList(),
    )

    /**
     * Options without an id are dropped. The label falls back from persianTitle to title to the id
     * itself, and a blank persianTitle is not skipped here, unlike in searchCatalogPeople.
     */
    private fun List<CatalogOptionDto>.toCatalogFilterOptions(): List<CatalogFilterOption> =
        mapNotNull { option -> option.id?.let { CatalogFilterOption(it, option.persianTitle ?: option.title ?: it) } }

    override suspend fun searchCatalogPeople(query: String): List<CatalogFilterOption> {
        // Same two-character minimum as filterMovies. Shorter input returns an empty list without
        // a network call.
        if (query.trim().length < 2) return emptyList()
        // The type filter is applied again on the response, so only person entries survive. Their
        // label prefers a non-blank Persian title, then title, then the id.
        return api.search(query = query.trim(), type = "person", cursor = null).items.orEmpty()
            .filter { it.type == "person" }
            .mapNotNull { person -> person.id?.let { CatalogFilterOption(it, person.persianTitle?.takeIf(String::isNotBlank) ?: person.title ?: it) } }
    }

    override suspend fun getMovie(movieId: String): Movie =
        api.movie(movieId).toDomain()

    override suspend fun getTitleDetails(movieId: String): TitleDetails =
        mapRemoteTitleDetails(api.titleDetails(movieId))

    /**
     * The history list carries only ids and progress, so each entry triggers one extra movie
     * request, one at a time.
     */
    override suspend fun getHistory(): List<Movie> =
        api.history().items.orEmpty().mapNotNull { item ->
            val id = item.movieId ?: return@mapNotNull null
            // A failing movie lookup drops only that entry. Progress is stored in milliseconds and
            // cut down to whole seconds, for example 90500 ms becomes 90.
            runCatching { api.movie(id).toDomain().copy(progressSeconds = ((item.progressMs ?: 0L) / 1000).toInt()) }.getOrNull()
        }

    override suspend fun saveHistory(movieId: String, progressSeconds: Int) {
        // The movie is fetched first, because the history payload needs its title, poster, type,
        // duration and episode fields.
        val movie = api.movie(movieId)
        // Multiplying by 1_000L makes the result a Long, so long durations cannot overflow Int; a
        // missing duration counts as 0.
        val durationMillis = (movie.durationSeconds ?: 0) * 1_000L
        // progressSeconds is also widened through the Long literal before multiplying.
        val progressMillis = progressSeconds * 1_000L
        // isCompleted needs a known positive duration. For example, a duration of 5400 s gives
        // 5,400,000 ms, and progress of 5400 s or more marks the item completed. With no duration
        // it is never completed. episodeId is set only for series_episode entries.
        api.saveHistory(
            HistoryRequest(
                movieId = movieId,
                title = movie.title.orEmpty(),
                posterUrl = movie.posterUrl,
                type = movie.type ?: "movie",
                lastWatchedAt = System.currentTimeMillis(),
                progressMs = progressMillis,
                totalMs = durationMillis,
                isCompleted = durationMillis > 0L && progressMillis >= durationMillis,
                seriesId = movie.seriesId,
                seasonId = movie.seasonId,
                episodeId = movie.id.takeIf { movie.type == "series_episode" },
                seasonNumber = movie.seasonNumber,
                episodeNumber = movie.episodeNumber,
                episodeTitle = movie.episodeTitle,
            ),
        )
    }

    /**
     * titleUid is passed through to the server, which fills containsTitle for each playlist. A
     * missing description becomes empty, and a missing commentsEnabled counts as true.
     */
    override suspend fun getPlaylists(titleUid: String?): List<Playlist> =
        api.playlists(titleUid).playlists.map { playlist ->
            Playlist(
                id = playlist.id,
                name = playlist.name,
                createdAt = playlist.createdAt,
                visibility = playlist.visibility,
                bannerUrl = playlist.bannerUrl,
                itemCount = playlist.itemCount,
                containsTitle = playlist.containsTitle,
                posterPreviews = playlist.posterPreviews.orEmpty().map { poster ->
                    PlaylistPosterPreview(
                        titleUid = poster.titleUid,
                        posterUrl = poster.posterUrl,
                        imdbRating = poster.imdbRating,
                    )
                },
                description = playlist.description.orEmpty(),
                commentsEnabled = playlist.commentsEnabled ?: true,
                referenceCard = playlist.referenceCard?.let { card ->
                    SocialPlaylistSummary(
                        playlistUid = playlist.id,
                        title = playlist.name,
                        bannerUrl = playlist.bannerUrl,
                        visibility = playlist.visibility,
                        ownerUserUid = card.ownerUserUid,
                        ownerDisplayName = card.ownerDisplayName,
                        ownerAvatarUrl = card.ownerAvatarUrl,
                        itemCount = playlist.itemCount,
                        posterPreviews = playlist.posterPreviews.orEmpty().map { poster ->
                            SocialPlaylistPoster(
                                titleUid = poster.titleUid,
                                posterUrl = poster.posterUrl,
                                imdbRating = poster.imdbRating,
                            )
                        },
                        likesCount = card.likesCount ?: 0,
                        commentsCount = card.commentsCount ?: 0,
                        description = playlist.description,
                        publishedAt = playlist.createdAt,
                        cardPosters = card.cardPosters.orEmpty(),
                        rotatingTexts = card.rotatingTexts.orEmpty(),
                        ownerUsername = card.ownerUsername,
                    )
                },
            )
        }

    /**
     * Delegates to the three-argument overload with no creator review.
     */
    override suspend fun createPlaylist(name: String, visibility: String): String =
        createPlaylist(name = name, visibility = visibility, creatorReview = null)

    override suspend fun createPlaylist(
        name: String,
        visibility: String,
        creatorReview: String?,
    ): String = api.createPlaylist(
        CreatePlaylistRequest(name = name, visibility = visibility, creatorReview = creatorReview),
    ).playlistId

    /**
     * An empty item list is sent as null instead of an empty array.
     */
    override suspend fun createPlaylist(draft: UserPlaylistDraft): String =
        api.createPlaylist(
            CreatePlaylistRequest(
                name = draft.name,
                visibility = draft.visibility,
                creatorReview = draft.creatorReview,
                description = draft.description,
                commentsEnabled = draft.commentsEnabled,
                items = draft.items.takeIf { it.isNotEmpty() }?.map {
                    CreatePlaylistItemRequest(titleUid = it.titleUid, note = it.note)
                },
            ),
        ).playlistId

    /**
     * The single titleUid is sent only when the draft has no items. Otherwise it is null, and the
     * draft's own items are the playlist's contents.
     */
    override suspend fun createPlaylistWithTitle(draft: UserPlaylistDraft, titleUid: String): String =
        api.createPlaylist(
            CreatePlaylistRequest(
                name = draft.name,
                visibility = draft.visibility,
                creatorReview = draft.creatorReview,
                description = draft.description,
                commentsEnabled = draft.commentsEnabled,
                firstTitleUid = titleUid.takeUnless { draft.items.isNotEmpty() },
                items = draft.items.takeIf { it.isNotEmpty() }?.map {
                    CreatePlaylistItemRequest(titleUid = it.titleUid, note = it.note)
                },
            ),
        ).playlistId

    /**
     * Only name, visibility, description and commentsEnabled are sent. creatorReview and items in
     * the draft are not part of an update.
     */
    override suspend fun updatePlaylist(playlistId: String, draft: UserPlaylistDraft) {
        api.updatePlaylist(
            playlistId = playlistId,
            request = UpdatePlaylistRequest(
                name = draft.name,
                visibility = draft.visibility,
                description = draft.description,
                commentsEnabled = draft.commentsEnabled,
            ),
        )
    }

    override suspend fun addPlaylistCreatorPost(playlistId: String, body: String) {
        api.addPlaylistCreatorPost(playlistId, PlaylistCreatorPostRequest(body = body))
    }

    override suspend fun deletePlaylist(playlistId: String) {
        api.deletePlaylist(playlistId)
    }

    /**
     * The endpoint takes a numeric playlist id. Ids that legacyPlaylistNumericIdOrNull cannot
     * convert fail with UnsupportedOperationException before any request.
     */
    override suspend fun addToPlaylist(playlistId: String, movieId: String) {
        val numericId = legacyPlaylistNumericIdOrNull(playlistId)
            ?: throw UnsupportedOperationException("Legacy network API requires numeric-compatible playlist IDs")
        api.addPlaylistItem(numericId, AddPlaylistItemRequest(movieId))
    }

    /**
     * Same id rule as the overload above, but a failure here is IllegalArgumentException from
     * requireNotNull. The note is trimmed, and a blank note is sent as null.
     */
    override suspend fun addToPlaylist(playlistId: String, movieId: String, note: String?) {
        val numericId = requireNotNull(legacyPlaylistNumericIdOrNull(playlistId)) {
            "Invalid playlist ID"
        }
        api.addPlaylistItem(
            numericId,
            AddPlaylistItemRequest(
                movieId = movieId,
                note = note?.trim()?.takeIf { it.isNotEmpty() },
            ),
        )
    }

    /**
     * Removal needs the same numeric-compatible playlist id and throws
     * UnsupportedOperationException otherwise.
     */
    override suspend fun removeFromPlaylist(playlistId: String, movieId: String) {
        val numericId = legacyPlaylistNumericIdOrNull(playlistId)
            ?: throw UnsupportedOperationException("Playlist ID is not compatible with the API")
        api.removePlaylistItem(numericId, movieId)
    }

    /**
     * true sends a heartbeat and false reports the user offline; each call makes exactly one
     * request.
     */
    override suspend fun setAppPresence(online: Boolean) {
        if (online) api.presenceHeartbeat() else api.presenceOffline()
    }

    override suspend fun createOrUpdateReview(movieId: String, rating: Int, body: String) {
        api.createOrUpdateReview(ReviewRequest(movieId = movieId, rating = rating, body = body))
    }

    /**
     * Like the playlist methods, review votes need an id that legacyReviewNumericIdOrNull can
     * convert, else UnsupportedOperationException.
     */
    override suspend fun voteReview(reviewId: String, vote: Int) {
        val numericId = legacyReviewNumericIdOrNull(reviewId)
            ?: throw UnsupportedOperationException("Legacy network API requires numeric-compatible review IDs")
        api.voteReview(numericId, VoteRequest(vote))
    }

    override suspend fun getMovieDetails(movieId: String): MovieDetails =
        api.richMovieDetails(movieId).toDomain()

    override suspend fun getMoviePaginatedComments(movieId: String, page: Int): PaginatedComments =
        api.movieComments(movieId, page).toDomain()

    /**
     * Like and dislike return the score state the server reports after the change, not one
     * computed locally.
     */
    override suspend fun likeMovie(movieId: String): VideoScoreState =
        api.likeMovie(movieId).score.toVideoScore()

    override suspend fun dislikeMovie(movieId: String): VideoScoreState =
        api.dislikeMovie(movieId).score.toVideoScore()

    override suspend fun bookmarkMovie(movieId: String): Boolean =
        api.bookmarkMovie(movieId).isBookmarked

    /**
     * Each argument is optional: null leaves that field null in the request. score is sent as the
     * enum constant's name.
     */
    override suspend fun updateMovieInteraction(
        movieId: String,
        score: VideoScoreState?,
        saved: Boolean?,
        seenAnswer: Boolean?,
    ): UserMovieInteraction =
        api.updateMovieInteraction(
            movieId,
            MovieInteractionUpdateRequest(
                score = score?.name,
                saved = saved,
                seenAnswer = seenAnswer,
            ),
        ).toDomain()

    override suspend fun reportMovie(movieId: String, reasonCode: String): Boolean =
        api.reportMovie(movieId, ReportMovieRequest(reasonCode)).reported

    override suspend fun toggleNotifyOnRelease(movieId: String): Boolean =
        api.notifyMovie(movieId).willBeNotified

    /**
     * Both positions are in milliseconds and go to the server as given.
     */
    override suspend fun updateVideoTime(movieId: String, currentMs: Long, totalWatchedMs: Long): VideoTime =
        api.updateVideoTime(movieId, VideoTimeRequest(currentMs, totalWatchedMs)).toDomain()

    override suspend fun submitComment(movieId: String, body: String, hasSpoiler: Boolean): MovieComment =
        api.submitComment(movieId, CommentRequest(body, hasSpoiler)).comment.toDomain()

    /**
     * The reply carries only the body; the spoiler flag keeps CommentRequest's default.
     */
    override suspend fun replyToComment(movieId: String, commentId: String, body: String): MovieComment =
        api.replyToComment(movieId, commentId, CommentRequest(body)).comment.toDomain()

    override suspend fun getUserInteraction(movieId: String): UserMovieInteraction =
        api.movieInteraction(movieId).toDomain()

    /**
     * Unlike getHistory this needs no extra movie requests. Entries without a movieId are dropped
     * and the entry id falls back to the movieId. Only series_episode maps to SERIES_EPISODE and
     * every other type maps to MOVIE. Missing times become 0, and isCompleted is true only when
     * the server says true.
     */
    override suspend fun getWatchHistory(): List<WatchHistoryItem> =
        api.history().items.orEmpty().mapNotNull { item ->
            val movieId = item.movieId ?: return@mapNotNull null
            val isEpisode = item.type == "series_episode"
            WatchHistoryItem(
                id = item.id ?: movieId,
                movieId = movieId,
                title = item.title.orEmpty(),
                posterUrl = item.posterUrl.orEmpty(),
                type = if (isEpisode) WatchHistoryItemType.SERIES_EPISODE else WatchHistoryItemType.MOVIE,
                seriesId = item.seriesId,
                seasonNumber = item.seasonNumber,
                episodeNumber = item.episodeNumber,
                episodeTitle = item.episodeTitle,
                lastWatchedAt = item.lastWatchedAt ?: 0L,
                progressMs = item.progressMs ?: 0L,
                totalMs = item.totalMs ?: 0L,
                isCompleted = item.isCompleted == true,
            )
        }

    /**
     * Always returns true once the call returns; a failed deletion surfaces only as an exception
     * from the api call.
     */
    override suspend fun deleteWatchHistoryItem(historyId: String): Boolean {
        api.deleteHistory(historyId)
        return true
    }

    /**
     * Saved items carry only id, type, titles, poster and rating. The title prefers a non-blank
     * Persian title. The remaining positional Movie fields are filled with empty strings, zeros
     * and false, and a missing rating becomes 0.0.
     */
    override suspend fun getSavedTitles(): List<Movie> =
        api.savedTitles().items.orEmpty().map { item ->
            Movie(
                item.id,
                item.type,
                item.persianTitle?.takeIf(String::isNotBlank) ?: item.title.orEmpty(),
                "",
                "",
                item.posterUrl.orEmpty(),
                "",
                "",
                "",
                "",
                0,
                0,
                item.imdbRating ?: 0.0,
                "",
                false,
                0,
                originalTitle = item.title,
                persianTitle = item.persianTitle,
            )
        }

    override suspend fun getUserProfile(): UserProfile = api.profile().toUserProfile()

    override suspend fun getCinematicTasteProfile(): CinematicTasteProfile =
        api.cinematicTaste().toDomain()

    /**
     * The profile name is sent as both displayName and name. The username is trimmed, and a blank
     * one is sent as null.
     */
    override suspend fun saveUserProfile(profile: UserProfile) {
        api.updateProfile(
            ProfileUpdateRequest(
                displayName = profile.name,
                name = profile.name,
                gender = profile.gender,
                dateOfBirth = profile.dateOfBirth,
                motherTongue = profile.motherTongue,
                englishLevel = profile.englishLevel,
                notifyMovieSuggestions = profile.notifyMovieSuggestions,
                notifyLearning = profile.notifyLearning,
                notifyEmailPromo = profile.notifyEmailPromo,
                avatarPreset = profile.avatarPreset,
                username = profile.username.trim().takeIf(String::isNotEmpty),
            ),
        )
    }

    override suspend fun uploadProfileAvatar(localUri: String): String {
        // Needs the Context from the first constructor to reach the ContentResolver. Without it
        // this throws IllegalArgumentException.
        val appContext = context ?: throw IllegalArgumentException("انتخاب تصویر در این نسخه در دسترس نیست")
        val uri = Uri.parse(localUri)
        // The stream is read fully into memory. A null stream from the resolver is treated as
        // unreadable and throws IllegalArgumentException.
        val bytes = appContext.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            ?: throw IllegalArgumentException("تصویر انتخاب\u200cشده قابل خواندن نیست")
        require(bytes.isNotEmpty()) { "تصویر انتخاب\u200cشده خالی است" }
        // The limit is 5 * 1024 * 1024 = 5,242,880 bytes, checked on the bytes read. An empty file
        // fails the check above first.
        require(bytes.size <= 5 * 1024 * 1024) { "حجم تصویر باید کمتر از ۵ مگابایت باشد" }
        // Types other than JPEG, PNG and WebP, or an unknown type, are sent as image/jpeg. The
        // file extension below follows the chosen type, so image/gif becomes image/jpeg and
        // profile.jpg.
        val mimeType = appContext.contentResolver.getType(uri).takeIf { it in setOf("image/jpeg", "image/png", "image/webp") } ?: "image/jpeg"
        val extension = when (mimeType) { "image/png" -> "png"; "image/webp" -> "webp"; else -> "jpg" }
        val body = bytes.toRequestBody(mimeType.toMediaType())
        // The multipart field is named "avatar" and the file name is always profile plus the
        // chosen extension.
        val part = MultipartBody.Part.createFormData("avatar", "profile.$extension", body)
        return api.uploadAvatar(part).avatarUrl
    }

    /**
     * Snapshot of the last registerAccount call that needed a code. It holds the trimmed
     * identifier and is cleared only by a successful verifyRegistration.
     */
    private data class PendingRegistration(
        val name: String,
        val identifier: String,
        val password: String,
        val avatarPreset: String?,
        val username: String?,
    )
}
