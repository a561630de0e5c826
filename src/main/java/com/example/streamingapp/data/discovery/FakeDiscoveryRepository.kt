/*
 * Serves discovery content from bundled JSON assets as a DiscoveryRepository, with optional
 * artificial delay and per-section forced failures. Each asset is parsed with Gson only when first
 * used. Every loader checks whether its section is set to fail, seeds a shared interaction map
 * from the interactions asset, then merges per-title interaction state into the items it returns.
 * loadDiscoveryFeed runs all section loaders and records each section's failure in an errors map,
 * so that section comes back as an empty list. updateInteraction writes into the same map, so
 * later loads reflect the new state.
 */
package com.example.streamingapp.data.discovery

import android.content.Context
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.discovery.BridgeItem
import com.example.streamingapp.domain.discovery.ContentReference
import com.example.streamingapp.domain.discovery.DiscoveryFeed
import com.example.streamingapp.domain.discovery.DiscoveryInteractionState
import com.example.streamingapp.domain.discovery.DiscoveryItem
import com.example.streamingapp.domain.discovery.DiscoveryPlaylist
import com.example.streamingapp.domain.discovery.PreparedSimilarTitles
import com.example.streamingapp.domain.discovery.RecommendationEvidence
import com.example.streamingapp.domain.discovery.SimilarTitleItem
import com.example.streamingapp.domain.discovery.TrendItem
import com.example.streamingapp.domain.discovery.TrendScope
import com.example.streamingapp.domain.repository.DiscoveryRepository
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.delay

/**
 * failingSections holds Sections values such as "trends"; delayMs is applied only by
 * loadDiscoveryFeed and is capped at MAX_FAKE_DELAY_MS.
 */
class FakeDiscoveryRepository(
    private val assetReader: DiscoveryAssetReader,
    private val delayMs: Long = 0L,
    private val failingSections: Set<String> = emptySet(),
) : DiscoveryRepository {
    /**
     * Reads assets through the Android context, with no delay and no forced failures.
     */
    constructor(context: Context) : this(AndroidDiscoveryAssetReader(context))

    private val gson = Gson()
    /**
     * Each lazy property reads and parses its file on first access, so an unreadable asset throws
     * inside whichever loader first touches it.
     */
    private val feedPayload by lazy { parse<DiscoveryFeedPayload>("mock/discovery-feed.json") }
    private val trendItems by lazy { parse<List<TrendItem>>("mock/trend-pools.json") }
    private val playlists by lazy { parse<List<DiscoveryPlaylist>>("mock/similar-taste-playlists.json") }
    private val bridges by lazy { parse<List<BridgeItem>>("mock/bridge-recommendations.json") }
    private val discoveryRecommendations by lazy { parse<List<DiscoveryItem>>("mock/discovery-recommendations.json") }
    private val discoveryMix by lazy { parse<List<DiscoveryItem>>("mock/discovery-mix.json") }
    private val similarTitles by lazy { parse<Map<String, PreparedSimilarTitles>>("mock/similar-titles.json") }
    private val initialInteractions by lazy { parse<Map<String, DiscoveryInteractionState>>("mock/discovery-interactions.json") }
    /**
     * Keyed by analysisTitleUid and shared by every loader, so one title's interaction state is
     * the same in every section that shows it.
     */
    private val interactions = linkedMapOf<String, DiscoveryInteractionState>()

    override suspend fun loadDiscoveryFeed(authenticated: Boolean): DiscoveryFeed {
        // A forced Feed failure throws before any section runs, so it reaches the caller instead
        // of landing in errors.
        failIfRequested(Sections.Feed)
        boundedDelay()
        ensureInitialInteractions()
        val errors = mutableMapOf<String, String>()
        // Sections load one after another; a failure in one only empties that section. For
        // example, failingSections = {"bridge_recommendations"} gives an empty bridge list and an
        // errors entry under that key, while the others load normally.
        val personalTaste = sectionOrDefault(Sections.PersonalTaste, emptyList(), errors) { loadPersonalTaste() }
        val bridge = sectionOrDefault(Sections.Bridge, emptyList(), errors) { loadBridgeRecommendations() }
        val discovery = sectionOrDefault(Sections.Discovery, emptyList(), errors) { loadDiscoveryRecommendations() }
        val mix = sectionOrDefault(Sections.Mix, emptyList(), errors) { loadDiscoveryMix() }
        val similarUsers = sectionOrDefault(Sections.SimilarUsers, emptyList(), errors) { loadSimilarUsersTrend() }
        // The trend section always uses GLOBAL with no scope key, so it holds every global item.
        val feed = DiscoveryFeed(
            personalTaste = personalTaste,
            bridgeRecommendations = bridge,
            discoveryRecommendations = discovery,
            discoveryMix = mix,
            similarUsersTrend = similarUsers,
            trends = sectionOrDefault(Sections.Trend, emptyList(), errors) { loadTrendScope(TrendScope.GLOBAL) },
            similarTastePlaylists = sectionOrDefault(Sections.Playlists, emptyList(), errors) { loadSimilarTastePlaylists() },
            trendOptions = feedPayload.trendOptions,
            sectionErrors = errors,
        )
        return if (authenticated) feed else feed.guestSafe()
    }

    /**
     * Returns every enum entry, whether or not the trend asset has items for it.
     */
    override suspend fun loadTrendScopes(): List<TrendScope> = TrendScope.entries

    /**
     * A null key keeps every item in the scope; a non-null key keeps only items whose scopeKey
     * equals it.
     */
    override suspend fun loadTrendScope(scope: TrendScope, key: String?): List<TrendItem> {
        failIfRequested(Sections.Trend)
        ensureInitialInteractions()
        return trendItems
            .filter { it.scope == scope }
            .filter { key == null || it.scopeKey == key }
            .map { item ->
                val state = item.item.withSharedInteraction()
                // Evidence from the JSON wins. Otherwise it is built from the trend metrics, with
                // panelTier 4 for EMERGING and 5 for every other scope, and a missing history
                // becomes empty.
                val evidence = item.item.evidence ?: RecommendationEvidence(
                    sourceTypeCode = if (item.scope == TrendScope.EMERGING) 4 else 5,
                    finalScore = item.trendScore,
                    trendVelocity = item.velocity,
                    trendAcceleration = item.acceleration,
                    baselineLift = item.baselineLift,
                    confidence = item.confidence,
                    history = item.history.orEmpty(),
                )
                // The interaction-merged item gets the resolved evidence, so the returned
                // TrendItem carries both.
                item.copy(item = state.copy(evidence = evidence))
            }
    }

    override suspend fun loadPersonalTaste(): List<DiscoveryItem> {
        failIfRequested(Sections.PersonalTaste)
        ensureInitialInteractions()
        return feedPayload.personalTaste.map { it.withSharedInteraction() }
    }

    override suspend fun loadBridgeRecommendations(): List<BridgeItem> {
        failIfRequested(Sections.Bridge)
        ensureInitialInteractions()
        return bridges.map {
            val state = it.item.withSharedInteraction()
            // The fallback evidence uses panelTier 3 and takes its ranking score from the
            // attribution's shownScore.
            val evidence = it.item.evidence ?: RecommendationEvidence(
                sourceTypeCode = 3,
                finalScore = it.item.attribution.shownScore,
                familiarityScore = it.familiarityScore,
                noveltyScore = it.noveltyScore,
                relevanceScore = it.relevanceScore,
            )
            it.copy(item = state.copy(evidence = evidence))
        }
    }

    override suspend fun loadDiscoveryRecommendations(): List<DiscoveryItem> {
        failIfRequested(Sections.Discovery)
        ensureInitialInteractions()
        return discoveryRecommendations.map { it.withSharedInteraction() }
    }

    override suspend fun loadDiscoveryMix(): List<DiscoveryItem> {
        failIfRequested(Sections.Mix)
        ensureInitialInteractions()
        return discoveryMix.map { it.withSharedInteraction() }
    }

    override suspend fun loadSimilarUsersTrend(): List<DiscoveryItem> {
        failIfRequested(Sections.SimilarUsers)
        ensureInitialInteractions()
        return feedPayload.similarUsersTrend.map { it.withSharedInteraction() }
    }

    override suspend fun loadSimilarTastePlaylists(): List<DiscoveryPlaylist> {
        failIfRequested(Sections.Playlists)
        ensureInitialInteractions()
        // Gson can leave non-null Kotlin fields null when they are absent from the JSON, so the
        // list fields are normalised to empty here.
        return playlists.map { playlist ->
            playlist.copy(
                items = playlist.items.orEmpty().map { it.withSharedInteraction() },
                rotatingTexts = playlist.rotatingTexts.orEmpty(),
                engagementFaces = playlist.engagementFaces.orEmpty(),
            )
        }
    }

    /**
     * Inherits the Playlists failure check, and retitles at most the first three playlists.
     */
    override suspend fun loadTrendingPlaylists(): List<DiscoveryPlaylist> =
        loadSimilarTastePlaylists()
            .take(3)
            .map { it.copy(title = "پلی‌لیست ترند آزمایشی") }

    /**
     * Not part of DiscoveryRepository, so callers need this concrete type to reach it.
     */
    suspend fun loadPreparedSimilarTitles(
        analysisTitleUid: String,
        authenticated: Boolean,
    ): PreparedSimilarTitles {
        failIfRequested(Sections.SimilarTitles)
        ensureInitialInteractions()
        // The lookup tries the exact title first, then the "*" entry; if neither exists, an empty
        // PreparedSimilarTitles is returned.
        val source = similarTitles[analysisTitleUid] ?: similarTitles["*"] ?: return PreparedSimilarTitles()
        // Drops the analysed title itself, so it never appears among its own similar titles.
        val generic = source.generic
            .filter { it.isNotAnchor(analysisTitleUid) }
            .map { it.copy(item = it.item.withSharedInteraction()) }
        // Guests get no personalized items; every other field of the source entry is kept by copy.
        val personalized = if (authenticated) {
            source.personalized
                .filter { it.isNotAnchor(analysisTitleUid) }
                .map { it.copy(item = it.item.withSharedInteraction()) }
        } else {
            emptyList()
        }
        return source.copy(generic = generic, personalized = personalized)
    }

    /**
     * An item is dropped if either its analysisTitleUid or its publicContentUid equals the anchor.
     */
    private fun SimilarTitleItem.isNotAnchor(anchor: String): Boolean =
        item.content.analysisTitleUid != anchor && item.content.publicContentUid != anchor

    override suspend fun updateInteraction(
        content: ContentReference,
        state: DiscoveryInteractionState,
    ): DiscoveryInteractionState {
        failIfRequested(Sections.Interactions)
        ensureInitialInteractions()
        // Last write wins, and every later load returns this state for all items sharing the
        // analysisTitleUid.
        interactions[content.analysisTitleUid] = state
        return state
    }

    private suspend fun boundedDelay() {
        // Zero or negative delays skip waiting; 2000 ms becomes 750 ms.
        if (delayMs > 0L) delay(delayMs.coerceAtMost(MAX_FAKE_DELAY_MS))
    }

    private fun failIfRequested(section: String) {
        // error() throws IllegalStateException with the section name in its message.
        if (section in failingSections) error("Mock failure for $section")
    }

    // Records a user-facing error for the failed section and falls back to the default value.
    private suspend fun <T> sectionOrDefault(
        section: String,
        default: T,
        errors: MutableMap<String, String>,
        load: suspend () -> T,
    ): T =
        try {
            load()
        } catch (error: Throwable) {
            // The key is the section name, matching the values in failingSections.
            errors[section] = error.persianUserError(
                fallback = "این بخش موقتاً در دسترس نیست.",
            )
            default
        }

    private fun ensureInitialInteractions() {
        // Seeds only while the map is empty; once any entry exists, the asset is never merged
        // again.
        if (interactions.isEmpty()) interactions.putAll(initialInteractions)
    }

    private fun DiscoveryItem.withSharedInteraction(): DiscoveryItem {
        val key = content.analysisTitleUid
        // The first time a title is seen, the item's own interaction is stored; after that the
        // stored state replaces what the item carried. For example, two items with the same uid
        // both get the first one's state.
        val merged = interactions.getOrPut(key) { interaction }
        return copy(interaction = merged)
    }

    private inline fun <reified T> parse(path: String): T {
        // The anonymous TypeToken subclass, together with reified T, keeps the full generic type,
        // so Gson builds typed lists and maps rather than raw ones.
        val type = object : TypeToken<T>() {}.type
        return gson.fromJson(assetReader.read(path), type)
    }

    /**
     * These strings are both the keys matched against failingSections and the keys of the feed's
     * errors map.
     */
    private object Sections {
        const val Feed = "feed"
        const val PersonalTaste = "personal_taste"
        const val Bridge = "bridge_recommendations"
        const val Discovery = "discovery_recommendations"
        const val Mix = "discovery_mix"
        const val SimilarUsers = "similar_users_trend"
        const val Trend = "trends"
        const val Playlists = "similar_taste_playlists"
        const val SimilarTitles = "similar_titles"
        const val Interactions = "interactions"
    }

    private companion object {
        /**
         * Upper bound for boundedDelay, so a large delayMs never stalls a load for longer than
         * this.
         */
        const val MAX_FAKE_DELAY_MS = 750L
    }
}
