/*
 * Gathers Home sections for one account by launching one coroutine per source, each reporting an
 * id and a Result into a shared unbounded channel. The receiving loop takes one report at a time,
 * rebuilds the visible list from every result so far and emits it as a snapshot. The final report
 * decides the outcome: cache the full list, use the same account's cached Home, or throw. The only
 * state kept across runs is the repository's lastSuccessfulHome.
 */
package com.example.streamingapp.data.recommendation

import com.example.streamingapp.domain.model.HomeSection
import com.example.streamingapp.domain.model.HomeSectionsResult
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Collects every Home source concurrently and emits a snapshot of the sections gathered so far after
 * each source reports. Once all sources have reported and nothing is visible, the cached sections of
 * the same account are emitted instead, or the failing sources are reported.
 */
internal suspend fun CoroutineScope.collectHomeSections(
    repository: RemoteRecommendationRepository,
    account: String,
    collector: FlowCollector<HomeSectionsResult>
) {
    // The order of this list sets the order of the surface sections inside each snapshot.
    val surfaces = listOf(
        RemoteRecommendationRepository.Surface(
            "for_you",
            "برای تو",
            "عنوان‌هایی که شاید دوست داشته باشی ببینی",
            personalized = true,
            load = forYouRequests(repository)
        ),
        RemoteRecommendationRepository.Surface(
            "personalized_trending",
            "ترند برای تو",
            "محبوب میان کاربران هم‌سلیقه",
            personalized = true,
            load = personalizedTrendingRequests(repository)
        ),
        RemoteRecommendationRepository.Surface(
            "global_trending",
            "ترند سراسری",
            "عنوان‌های داغ این روزهای ABSOLUTE CINEMA",
            personalized = false,
            load = globalTrendingRequests(repository)
        ),
        RemoteRecommendationRepository.Surface(
            "similar_taste",
            "هم‌سلیقه‌ها",
            "انتخاب‌های محبوب میان سلیقه‌های نزدیک به تو",
            personalized = true,
            load = similarTasteRequests(repository)
        ),
        RemoteRecommendationRepository.Surface(
            "rewatch",
            "دوباره ببین",
            "برگرفته از تاریخچهٔ واقعی تماشای تو",
            personalized = true,
            load = rewatchRequests(repository)
        )
    )
    // Each id is also the key under which its result is stored and looked up below.
    val sources = listOf(
        "home-sections" to homeSectionsSource(repository),
        "custom-trends" to customTrendsSource(repository)
    ) + surfaces.map { it.id to surfaceSource(it) }
    // An unlimited buffer lets sources report without suspending while the loop is busy emitting.
    val incoming = Channel<Pair<String, Result<List<HomeSection>>>>(Channel.UNLIMITED)
    sources.forEach { (id, source) ->
        launch { collectSource(source, incoming, id) }
    }
    val results = mutableMapOf<String, Result<List<HomeSection>>>()
    // The loop receives exactly sources.size reports. With seven sources, completed runs from 0 to
    // 6.
    repeat(sources.size) { completed ->
        val (id, result) = incoming.receive()
        // The account is rechecked after every report, so no snapshot is emitted for an account
        // that is no longer current.
        if (repository.currentAccount() != account) throw CancellationException("Home account changed")
        results[id] = result
        val curated = results["home-sections"]?.getOrNull().orEmpty()
        // Custom trends already placed by the curated sections are not repeated.
        val hiddenCustomIds = curated.mapNotNull { it.customTrendId }.toSet()
        val bootstrap = surfaces.flatMap { results[it.id]?.getOrNull().orEmpty() }
        val custom = results["custom-trends"]?.getOrNull().orEmpty()
            .filterNot { it.customTrendId in hiddenCustomIds }
        // Curated sections come first, then the surface sections, then the custom trends that
        // remain.
        val visible = curated + bootstrap + custom
        // A failure of home-sections or custom-trends always counts. A surface failure counts
        // unless isExpectedGuestFailure accepts it.
        val criticalFailures = results
            .filter { (sourceId, result) ->
                result.isFailure &&
                    (sourceId in setOf("home-sections", "custom-trends") || !result.isExpectedGuestFailure())
            }
            .keys
            .toSet()
        val completeSnapshot = completed == sources.lastIndex
        // Empty snapshots are never emitted before the last report. At the end, an empty list with
        // no critical failures still falls through, so it is emitted and cached.
        if (visible.isEmpty() && (!completeSnapshot || criticalFailures.isNotEmpty())) {
            if (completeSnapshot) {
                // Only a cache saved for this same account is reused.
                val fallback = repository.lastSuccessfulHome?.takeIf { it.account == account }
                if (fallback != null) {
                    collector.emit(HomeSectionsResult(fallback.sections, criticalFailures, isStale = true))
                } else {
                    throw HomeSourcesUnavailableException(criticalFailures)
                }
            }
            // This skips to the next report and does not end the loop.
            return@repeat
        }
        if (completeSnapshot) {
            // Only the complete snapshot is cached. A partial snapshot never replaces the cached
            // one.
            repository.lastSuccessfulHome = RemoteRecommendationRepository.HomeCache(account, visible)
        }
        collector.emit(
            HomeSectionsResult(
                sections = visible,
                failedSources = criticalFailures
            )
        )
    }
    // This runs only after every source has reported.
    incoming.close()
}
