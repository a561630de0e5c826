/*
 * Fetches discovery content from a remote API and an optional prepared-recommendation API, and
 * maps their DTOs into domain feed items, playlists, trends and onboarding results. The central
 * path is loadDiscoveryFeed. It launches one coroutine per feed section and merges each successful
 * section into a running feed under a mutex. It publishes each merged state through onPartial,
 * then awaits every section and rebuilds the full feed with per-section fallbacks and error
 * messages. The latest field carries the last built feed between calls, so each load starts from
 * it and falls back to its sections when a request fails. Confirmed interaction states are cached
 * in a map that generic feed items read when they are built.
 */
package com.example.streamingapp.data.discovery

import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.data.recommendation.PreparedRecommendationApi
import com.example.streamingapp.data.recommendation.SimilarTastePlaylistDto
import com.example.streamingapp.data.recommendation.toDiscoveryItems
import com.example.streamingapp.domain.discovery.BridgeItem
import com.example.streamingapp.domain.discovery.ContentReference
import com.example.streamingapp.domain.discovery.ContentType
import com.example.streamingapp.domain.discovery.DiscoveryFeed
import com.example.streamingapp.domain.discovery.DiscoveryInteractionState
import com.example.streamingapp.domain.discovery.DiscoveryItem
import com.example.streamingapp.domain.discovery.DiscoveryPlaylist
import com.example.streamingapp.domain.discovery.DiscoveryPlaylistFace
import com.example.streamingapp.domain.discovery.DiscoveryRecommendationCollections
import com.example.streamingapp.domain.discovery.OnboardingBootstrap
import com.example.streamingapp.domain.discovery.RecommendationAttribution
import com.example.streamingapp.domain.discovery.TrendItem
import com.example.streamingapp.domain.discovery.TrendScope
import com.example.streamingapp.domain.repository.DiscoveryRepository
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import kotlin.enums.EnumEntries
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout

/**
 * Most loaders call prepared(), so without a preparedApi they throw IllegalStateException. Inside
 * loadDiscoveryFeed that exception becomes one failed section rather than a failed load.
 */
class RemoteDiscoveryRepository(
    internal val api: DiscoveryRemoteApi,
    private val preparedApi: PreparedRecommendationApi? = null
) : DiscoveryRepository {
    /**
     * Holds the last feed built or partially merged. It seeds each new load's running feed and
     * supplies each section's fallback value when that section's request fails.
     */
    private var latest = DiscoveryFeed()
    /**
     * Holds server-confirmed interaction states, written under analysisTitleUid by
     * updateInteraction and read under contentId when generic feed items are mapped.
     */
    private val interactions = mutableMapOf<String, DiscoveryInteractionState>()

    override suspend fun recordDetailVisit(contentUid: String, contentType: String) {
        val receipt = api.detailVisit(RemoteDetailVisit(contentUid, contentType))
        // check throws IllegalStateException when the receipt's recorded flag is false, so callers
        // see an unconfirmed visit as a failure.
        check(receipt.recorded)
    }

    override suspend fun loadRecentDetails(): List<DiscoveryItem> =
        api.recentDetails().toDiscoveryItems("recent_details")

    /**
     * Passes a no-op onPartial, so callers of this overload receive only the final feed.
     */
    override suspend fun loadDiscoveryFeed(authenticated: Boolean): DiscoveryFeed =
        loadDiscoveryFeed(authenticated, onPartial = {})

    override suspend fun loadDiscoveryFeed(
        authenticated: Boolean,
        onPartial: suspend (DiscoveryFeed) -> Unit,
    ): DiscoveryFeed = coroutineScope {
        // Serialises merges from the concurrent section coroutines, so each merge sees the
        // previous one's result and partial publications go out one at a time.
        val mutex = Mutex()
        // Partial results start from the previous feed, so sections not yet loaded keep their old
        // contents in each onPartial emission.
        var current = latest
        // Set when the global trends section merges. After that, the generic section's merge
        // leaves trends alone, so the prepared global list wins whichever request finishes first.
        var globalTrendsApplied = false

        // Merges a section into the feed as soon as it arrives and publishes the partial result.
        suspend fun <T> progressive(
            section: String,
            merge: DiscoveryFeed.(T) -> DiscoveryFeed,
            load: suspend () -> T,
        ): Result<T> {
            // A failure returns without touching current. Its error text is recorded only later,
            // when the final awaits pass the result to valueOr.
            val outcome = sectionRequest(load)
            if (outcome.isFailure) return outcome
            mutex.withLock {
                val merged = current.merge(outcome.getOrThrow())
                // Removing the section key clears an error carried over from the previous feed
                // once that section loads again.
                current = merged.copy(sectionErrors = merged.sectionErrors - section)
                latest = current
                // Guests receive the guestSafe form of each partial feed, matching what the final
                // return hands them.
                onPartial(if (authenticated) current else current.guestSafe())
            }
            return outcome
        }

        // The generic feed is requested for guests and signed-in users alike. The sections that
        // follow stay null for guests and become empty lists below.
        val genericRequest = async {
            progressive("generic", { if (globalTrendsApplied) this else copy(trends = it) }) {
                genericTrends(api.feed())
            }
        }
        val recentRequest = if (authenticated) async {
            progressive("recent_details", { copy(recentDetails = it) }) { loadRecentDetails() }
        } else null
        val personalRequest = if (authenticated) async {
            progressive("personal_taste", { copy(personalTaste = it) }) { loadPersonalTaste() }
        } else null
        val bridgeRequest = if (authenticated) async {
            progressive("bridge_recommendations", { copy(bridgeRecommendations = it) }) {
                loadBridgeRecommendations()
            }
        } else null
        val discoveryRequest = if (authenticated) async {
            progressive("discovery_recommendations", {
                copy(
                    discoveryRecommendations = it.mixed,
                    dnaCandidates = it.dnaCandidates,
                    selectedRecommendations = it.selectedRecommendations,
                )
            }) { loadDiscoveryCollections() }
        } else null
        val mixRequest = if (authenticated) async {
            progressive("discovery_mix", { copy(discoveryMix = it) }) { loadDiscoveryMix() }
        } else null
        val similarUsersRequest = if (authenticated) async {
            progressive("similar_users_trend", { copy(similarUsersTrend = it) }) { loadSimilarUsersTrend() }
        } else null
        val playlistsRequest = if (authenticated) async {
            progressive("similar_taste_playlists", { copy(similarTastePlaylists = it) }) {
                loadSimilarTastePlaylists()
            }
        } else null
        val latestPlaylistsRequest = if (authenticated) async {
            progressive("latest_public_playlists", { copy(latestPublicPlaylists = it) }) {
                fetchLatestPlaylists()
            }
        } else null
        val trendingPlaylistsRequest = if (authenticated) async {
            progressive("playlist_trending", { copy(trendingPlaylists = it) }) { loadTrendingPlaylists() }
        } else null
        // Facets and global trends run only when preparedApi exists, whether or not the user is
        // authenticated.
        val facetsRequest = preparedApi?.let { prepared ->
            async {
                // When the facets yield no options, the merge keeps the feed's existing
                // trendOptions.
                progressive("trend_options", { copy(trendOptions = it.toOptions() ?: trendOptions) }) {
                    prepared.trendInsightFacets()
                }
            }
        }
        val globalTrendRequest = preparedApi?.let { prepared ->
            async {
                progressive("global_trends", {
                    globalTrendsApplied = true
                    copy(trends = it)
                }) {
                    prepared.trends("GLOBAL", "global", 20).toDiscoveryItems("trend_global")
                        .map { it.toTrend(TrendScope.GLOBAL, "global") }
                }
            }
        }

        // Collects one message per failed section. These become the final feed's sectionErrors and
        // replace any errors carried in the partial feed.
        val errors = mutableMapOf<String, String>()
        // All sections already started above, so awaiting them in this fixed order does not
        // serialise the work. It only fixes the order in which errors are recorded.
        val generic = genericRequest.await().valueOr("generic", emptyList(), errors)
        // If the collections request fails, the previous feed's three lists are reused. Guests get
        // empty collections.
        val collections = discoveryRequest?.await()?.valueOr(
            "discovery_recommendations",
            DiscoveryRecommendationCollections(
                latest.discoveryRecommendations,
                latest.dnaCandidates,
                latest.selectedRecommendations,
            ),
            errors,
        ) ?: DiscoveryRecommendationCollections()
        // Global trends take precedence. If that request failed or preparedApi is absent, the
        // generic trends are used. For example, if global fails and generic returned five items,
        // trends holds those five and errors gains a global_trends entry.
        val trends = globalTrendRequest?.await()?.valueOr("global_trends", null, errors) ?: generic
        val trendOptions = facetsRequest?.await()?.valueOr("trend_options", null, errors)?.toOptions()
            ?: latest.trendOptions
        // For each authenticated section, a failure reuses the previous feed's list. A guest's
        // null request becomes an empty list through orEmpty.
        val recentDetails = recentRequest?.await()?.valueOr("recent_details", latest.recentDetails, errors)
            .orEmpty()
        val personalTaste = personalRequest?.await()?.valueOr("personal_taste", latest.personalTaste, errors)
            .orEmpty()
        val bridgeRecommendations = bridgeRequest?.await()
            ?.valueOr("bridge_recommendations", latest.bridgeRecommendations, errors).orEmpty()
        val discoveryMix = mixRequest?.await()?.valueOr("discovery_mix", latest.discoveryMix, errors).orEmpty()
        val similarUsersTrend = similarUsersRequest?.await()
            ?.valueOr("similar_users_trend", latest.similarUsersTrend, errors).orEmpty()
        val similarTastePlaylists = playlistsRequest?.await()
            ?.valueOr("similar_taste_playlists", latest.similarTastePlaylists, errors).orEmpty()
        val latestPublicPlaylists = latestPlaylistsRequest?.await()
            ?.valueOr("latest_public_playlists", latest.latestPublicPlaylists, errors).orEmpty()
        val trendingPlaylists = trendingPlaylistsRequest?.await()
            ?.valueOr("playlist_trending", latest.trendingPlaylists, errors).orEmpty()
        // The final feed is rebuilt from the awaited values rather than from current, so every
        // field reflects its section's final outcome or fallback.
        latest = DiscoveryFeed(
            recentDetails = recentDetails,
            personalTaste = personalTaste,
            bridgeRecommendations = bridgeRecommendations,
            discoveryRecommendations = collections.mixed,
            discoveryMix = discoveryMix,
            similarUsersTrend = similarUsersTrend,
            trends = trends,
            similarTastePlaylists = similarTastePlaylists,
            trendingPlaylists = trendingPlaylists,
            latestPublicPlaylists = latestPublicPlaylists,
            trendOptions = trendOptions,
            sectionErrors = errors,
            dnaCandidates = collections.dnaCandidates,
            selectedRecommendations = collections.selectedRecommendations,
        )
        if (authenticated) latest else latest.guestSafe()
    }

    // Keeps only items that map to a valid item and whose section is trends, then converts
    // them to global-scope trends.
    internal fun genericTrends(response: RemoteDiscoveryFeedResponse): List<TrendItem> =
        response.items.mapNotNull { it.toItem() }
            .filter { it.attribution.sectionId == "trends" }
            .map { it.toTrend(TrendScope.GLOBAL, "global") }

    override suspend fun loadTrendScopes(): EnumEntries<TrendScope> = TrendScope.entries

    override suspend fun loadTrendScope(scope: TrendScope, key: String?): List<TrendItem> {
        // Similar-users trends come from the pool loader rather than the trends endpoint. They are
        // labelled with a fixed key whatever key argument is passed.
        if (scope == TrendScope.SIMILAR_USERS) return loadSimilarUsersTrend().map {
            it.toTrend(scope, "similar_users_trend")
        }
        // A scope whose query yields null produces an empty list without any network call.
        val (resolvedScope, resolvedKey) = scope.query(key) ?: return emptyList()
        // The attribution section is built from the lowercased scope name, so scope GLOBAL maps to
        // trend_global.
        return prepared().trends(
            resolvedScope,
            resolvedKey,
            20,
        ).toDiscoveryItems("trend_${scope.name.lowercase()}")
            .map { it.toTrend(scope, resolvedKey) }
    }

    override suspend fun loadPersonalTaste(): List<DiscoveryItem> =
        prepared().forYou("personal_taste").toDiscoveryItems("personal_taste")

    override suspend fun loadBridgeRecommendations(): List<BridgeItem> {
        val page = prepared().pool("bridge", 20)
        // Items are indexed by public uid so each raw DTO can be paired with its mapped item. When
        // uids repeat, the last mapped item wins.
        val itemsByUid = page.toDiscoveryItems("bridge_recommendations").associateBy {
            it.content.publicContentUid
        }
        // A DTO is dropped, rather than defaulted, when it lacks a mapped item, any of the three
        // scores or an exploration distance.
        return page.items.orEmpty().mapNotNull { dto ->
            val item = itemsByUid[dto.publicUid] ?: return@mapNotNull null
            val scores = dto.recommendation?.sourceScores.orEmpty()
            // Each score is looked up under a camelCase, a snake_case and a bare key, with the
            // first one present winning.
            val familiarityScore = scores["familiarityScore"] ?: scores["familiarity_score"] ?: scores["familiarity"]
                ?: return@mapNotNull null
            val noveltyScore = scores["noveltyScore"] ?: scores["novelty_score"] ?: scores["novelty"]
                ?: return@mapNotNull null
            val relevanceScore = scores["relevanceScore"] ?: scores["relevance_score"] ?: scores["relevance"]
                ?: return@mapNotNull null
            val explorationDistance = dto.recommendation?.explorationDistance ?: return@mapNotNull null
            BridgeItem(
                item = item,
                familiarityScore = familiarityScore,
                noveltyScore = noveltyScore,
                relevanceScore = relevanceScore,
                explorationDistance = explorationDistance,
                familiarDimensions = dto.recommendation?.bridgeFamiliarDimensions.orEmpty(),
                novelDimensions = dto.recommendation?.bridgeNovelDimensions.orEmpty(),
                targetAdjacentCluster = dto.recommendation?.targetCluster,
                reasonCodes = dto.recommendation?.reasonCodes.orEmpty(),
            )
        }
    }

    override suspend fun loadDiscoveryCollections(): DiscoveryRecommendationCollections {
        // One pool call with the extra true flag supplies all three collections, so the mixed list
        // and both optional subsets come from a single response.
        val page = prepared().pool("discovery", 100, true)
        return DiscoveryRecommendationCollections(
            mixed = page.toDiscoveryItems("discovery_recommendations"),
            dnaCandidates = page.dnaCandidates?.let {
                // Each optional subset reuses the page with its items swapped, so it goes through
                // the same mapping as the mixed list. A missing subset stays null.
                page.copy(items = it).toDiscoveryItems("discovery_recommendations")
            },
            selectedRecommendations = page.selectedRecommendations?.let {
                page.copy(items = it).toDiscoveryItems("discovery_recommendations")
            },
        )
    }

    /**
     * Issues the full collections request and keeps only the mixed list.
     */
    override suspend fun loadDiscoveryRecommendations(): List<DiscoveryItem> = loadDiscoveryCollections().mixed

    override suspend fun loadDiscoveryMix(): List<DiscoveryItem> =
        prepared().pool("discovery-mix", 20).toDiscoveryItems("discovery_mix")

    override suspend fun loadSimilarUsersTrend(): List<DiscoveryItem> =
        prepared().pool("similar-users-trend", 20).toDiscoveryItems("similar_users_trend")

    override suspend fun loadSimilarTastePlaylists(): List<DiscoveryPlaylist> =
        prepared().similarTastePlaylists().items.orEmpty()
            .filter { it.visibility != "PRIVATE" && (it.isPublic == true || it.visibility == "FOLLOWERS") }
            .map { it.toPlaylist() }

    /**
     * Builds playlists directly from the trending DTOs and skips any without a non-blank id or
     * title. Every result is marked public, and a missing item count becomes 0.
     */
    override suspend fun loadTrendingPlaylists(): List<DiscoveryPlaylist> =
        prepared().playlistTrending().items.orEmpty().mapNotNull { dto ->
            val id = dto.id?.takeIf(String::isNotBlank) ?: return@mapNotNull null
            val title = dto.title?.takeIf(String::isNotBlank) ?: return@mapNotNull null
            DiscoveryPlaylist(
                id = id,
                title = title,
                subtitle = dto.explanation ?: dto.badge,
                ownerDisplayName = dto.ownerName,
                ownerAvatarUrl = dto.ownerAvatarUrl,
                isPublic = true,
                itemCount = dto.itemCount ?: 0,
                items = dto.cardPosters.orEmpty().mapNotNull { poster ->
                    val uid = poster.titleUid?.takeIf(String::isNotBlank) ?: return@mapNotNull null
                    // The poster uid fills both the analysis and the public uid. Any content type
                    // other than exactly series maps to movie.
                    DiscoveryItem(
                        content = ContentReference(uid, uid, if (poster.contentType == "series") ContentType.SERIES else ContentType.MOVIE),
                        title = poster.title.orEmpty(),
                        posterUrl = poster.posterUrl.orEmpty(),
                        explanationLabel = "",
                        attribution = RecommendationAttribution(
                            uid,
                            sectionId = "trending_playlists",
                        ),
                    )
                },
                bannerUrl = dto.bannerUrl,
                rotatingTexts = dto.creatorPostPreviews.orEmpty().ifEmpty {
                    // Preview text falls back from creator posts to comments to poster titles.
                    // Each fallback is used only when the list before it is empty.
                    dto.commentPreviews.orEmpty().ifEmpty { dto.cardPosters.orEmpty().mapNotNull { it.title } }
                },
                engagementFaces = dto.engagementAvatars.orEmpty().mapNotNull { avatar ->
                    avatar.userUid?.takeIf(String::isNotBlank)?.let {
                        DiscoveryPlaylistFace(it, avatar.displayName.orEmpty(), avatar.avatarUrl)
                    }
                },
                ownerUserUid = dto.ownerUserUid,
                canOpenOwnerProfile = dto.canOpenOwnerProfile == true,
            )
        }

    override suspend fun updateInteraction(
        content: ContentReference,
        state: DiscoveryInteractionState
    ): DiscoveryInteractionState {
        // The content type is sent as the lowercased enum name.
        val remote = api.updateInteraction(
            content.publicContentUid,
            RemoteDiscoveryInteractionRequest(
                content.contentType.name.lowercase(),
                state.liked,
                state.disliked,
                state.saved,
                state.seen,
                state.notInterested
            )
        ).toDomain()
        // The state the server returns, not the one requested, is both cached and returned.
        interactions[content.analysisTitleUid] = remote
        return remote
    }

    override suspend fun loadOnboardingBootstrap(): OnboardingBootstrap {
        val response = api.onboardingBootstrap()
        return OnboardingBootstrap(response.genres, response.titleCandidates, response.profile)
    }

    override suspend fun submitOnboarding(
        genreIds: List<String>,
        titleIds: List<String>,
        runtimePreference: String,
        state: String,
        idempotencyKey: String
    ): OnboardingBootstrap {
        val response = api.submitOnboarding(
            RemoteOnboardingRequest(genreIds, titleIds, runtimePreference, state, idempotencyKey)
        )
        // The submission is followed by a fresh bootstrap fetch, and that fetch's profile is
        // replaced by the one in the submission response.
        return loadOnboardingBootstrap().copy(profile = response.profile)
    }

    override suspend fun submitGroupedOnboarding(
        genreIds: List<String>,
        titleIds: List<String>,
        groups: List<String>,
        idempotencyKey: String
    ): OnboardingBootstrap {
        // Grouped onboarding always sends fixed runtime and state values, with the groups
        // attached.
        val response = api.submitOnboarding(
            RemoteOnboardingRequest(
                genreIds,
                titleIds,
                "no_preference",
                "completed",
                idempotencyKey,
                groups
            )
        )
        // requireNotNull throws IllegalArgumentException when the response carries no profile.
        // Genres and title candidates are returned empty.
        return OnboardingBootstrap(emptyList(), emptyList(), requireNotNull(response.profile))
    }

    override suspend fun moodDescriptionEnabled(): Boolean =
        api.moodDescriptionSettings().enabled

    override suspend fun submitMoodDescription(description: String) {
        api.submitMoodDescription(RemoteMoodDescription(description))
    }

    override suspend fun loadMoodRecommendations(
        dimensions: Map<String, Double>,
    ): List<DiscoveryItem> {
        // Accepts one to four dimensions. An empty or larger map throws IllegalArgumentException
        // before any request is made.
        require(dimensions.isNotEmpty() && dimensions.size <= 4)
        val response = api.mood(
            RemoteMoodRequest(RemoteMoodVector(dimensions = dimensions)),
        )
        return response.items.mapNotNull { result ->
            val metadata = result.catalog
                ?: return@mapNotNull null
            // Results without catalog metadata, or with a blank content id or title, are dropped.
            if (metadata.contentId.isBlank() || metadata.title.isBlank()) return@mapNotNull null
            val type = if (metadata.contentType.equals("series", true)) ContentType.SERIES else ContentType.MOVIE
            // The result's titleId becomes the analysis uid and the catalog's contentId becomes
            // the public uid. A missing release year becomes 0.
            DiscoveryItem(
                content = ContentReference(result.titleId, metadata.contentId, type),
                title = metadata.title,
                persianTitle = metadata.persianTitle,
                posterUrl = metadata.posterUrl.orEmpty(),
                backdropUrl = metadata.backdropUrl,
                releaseYear = metadata.releaseYear ?: 0,
                runtimeMinutes = metadata.runtimeMinutes,
                explanationLabel = if (result.reasonCode == "session_mood_match") {
                    "هماهنگ با حال\u200cوهوای انتخابی"
                } else "پیشنهاد آماده",
                sourceLabel = "پیشنهاد ABSOLUTE CINEMA",
                badge = "حال\u200cوهوای انتخابی",
                attribution = RecommendationAttribution(
                    result.titleId,
                    response.requestId,
                    response.snapshotVersion,
                    result.primarySource,
                    candidateSource = result.primarySource,
                    rankPosition = result.rank,
                    requestId = response.requestId,
                    sectionId = "mood_mix",
                    reasonCodes = listOf(result.reasonCode),
                    titleId = result.titleId,
                    surface = response.surface,
                    policyVersion = response.policyVersion,
                    promotionStage = result.primarySource,
                ),
            )
        }
    }

    /**
     * Throws IllegalStateException when the repository was built without a prepared API.
     */
    private fun prepared(): PreparedRecommendationApi =
        preparedApi ?: error("Prepared recommendation API is unavailable.")

    /**
     * itemCount falls back to the raw item list size, counted before invalid items are dropped.
     * For example, three items, one without content, and a null count give itemCount 3 but only
     * two mapped items.
     */
    private fun SimilarTastePlaylistDto.toPlaylist(): DiscoveryPlaylist = DiscoveryPlaylist(
        id = id.orEmpty(),
        title = title.orEmpty(),
        subtitle = subtitle,
        ownerDisplayName = ownerDisplayName,
        ownerAvatarUrl = ownerAvatarUrl,
        isPublic = isPublic == true,
        isAggregate = isAggregate == true,
        itemCount = itemCount ?: items.orEmpty().size,
        tasteTags = tasteTags.orEmpty(),
        items = items.orEmpty().mapNotNull { item ->
            val content = item.content ?: return@mapNotNull null
            val uid = content.publicContentUid?.takeIf(String::isNotBlank) ?: return@mapNotNull null
            DiscoveryItem(
                content = ContentReference(
                    analysisTitleUid = content.analysisTitleUid?.takeIf(String::isNotBlank) ?: uid,
                    publicContentUid = uid,
                    contentType = if (content.contentType.equals("series", true)) ContentType.SERIES else ContentType.MOVIE,
                ),
                title = item.title.orEmpty(),
                persianTitle = item.persianTitle,
                posterUrl = item.posterUrl.orEmpty(),
                releaseYear = item.releaseYear ?: 0,
                explanationLabel = "",
                attribution = item.attribution ?: RecommendationAttribution(uid),
            )
        },
        rotatingTexts = creatorPostPreviews.orEmpty().ifEmpty {
            commentPreviews.orEmpty().ifEmpty { items.orEmpty().mapNotNull { it.title } }
        },
        engagementFaces = engagementAvatars.orEmpty().mapNotNull { avatar ->
            avatar.userUid?.takeIf(String::isNotBlank)?.let {
                DiscoveryPlaylistFace(it, avatar.displayName.orEmpty(), avatar.avatarUrl)
            }
        },
        bannerUrl = bannerUrl,
        editorialMetadata = editorialMetadata,
    )

    private fun RemoteDiscoveryItem.toItem(): DiscoveryItem? {
        // Returns null for a blank contentId or title, so callers can drop the entry with
        // mapNotNull.
        if (contentId.isBlank() || title.isBlank()) return null
        val type = if (contentType.equals("series", ignoreCase = true)) ContentType.SERIES else ContentType.MOVIE
        // Both uids are contentId. The interaction comes from the cache, or a default state, and
        // the rank is sortOrder plus one, so sortOrder 0 becomes rank 1.
        return DiscoveryItem(
            content = ContentReference(contentId, contentId, type),
            title = title,
            persianTitle = persianTitle,
            posterUrl = posterUrl.orEmpty(),
            backdropUrl = backdropUrl,
            interaction = interactions[contentId] ?: DiscoveryInteractionState(),
            explanationLabel = "بر پایه محبوبیت آرشیو",
            sourceLabel = "آرشیو ABSOLUTE CINEMA",
            badge = "شروع اکتشاف",
            attribution = RecommendationAttribution(
                contentId,
                id,
                candidateSource = "launch_catalog",
                rankPosition = sortOrder + 1,
                shownScore = score,
                sectionId = section,
                reasonCodes = listOf("catalog_download_rank"),
            ),
        )
    }

    // Runs one feed section with a deadline; a timeout becomes a SocketTimeoutException failure.
    private suspend fun <T> sectionRequest(load: suspend () -> T): Result<T> = try {
        // withTimeout takes milliseconds, so each section has eight seconds.
        Result.success(withTimeout(8_000) { load() })
    } catch (timeout: TimeoutCancellationException) {
        // TimeoutCancellationException is a CancellationException, so it must be caught before the
        // cancellation clause below. Otherwise a section timeout would cancel the whole feed load.
        Result.failure(SocketTimeoutException("Discovery section deadline exceeded"))
    } catch (cancellation: CancellationException) {
        // Genuine cancellation is rethrown so the enclosing coroutineScope can stop. Only other
        // Exceptions become failures.
        throw cancellation
    } catch (error: Exception) {
        Result.failure(error)
    }

    // Records a user-facing error for the section and falls back when the request failed.
    private fun <T> Result<T>.valueOr(section: String, fallback: T, errors: MutableMap<String, String>): T =
        getOrElse {
            // Messages are keyed by the same section names that progressive clears from
            // sectionErrors on success.
            errors[section] = it.persianUserError("دریافت این بخش ناموفق بود")
            fallback
        }
}
