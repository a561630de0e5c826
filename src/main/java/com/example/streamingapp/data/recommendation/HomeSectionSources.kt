/*
 * The Home sources collectHomeSections runs: each surface's request, the curated and custom-trend
 * sections, and the runner that reports one source's outcome, as an id and a Result, to the
 * shared channel. Cancellation is rethrown and never reported as a failure.
 */
package com.example.streamingapp.data.recommendation

import com.example.streamingapp.domain.model.HomeSection
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.SendChannel

internal fun forYouRequests(repository: RemoteRecommendationRepository): suspend () -> PreparedRecommendationResponse =
    { repository.fetchPersonalTaste() }

internal fun personalizedTrendingRequests(repository: RemoteRecommendationRepository): suspend () -> PreparedRecommendationResponse =
    { repository.fetchSimilarUsersTrend() }

internal fun globalTrendingRequests(repository: RemoteRecommendationRepository): suspend () -> PreparedRecommendationResponse =
    { repository.fetchTrends() }

internal fun similarTasteRequests(repository: RemoteRecommendationRepository): suspend () -> PreparedRecommendationResponse =
    { repository.fetchSimilarUsersFocus() }

internal fun rewatchRequests(repository: RemoteRecommendationRepository): suspend () -> PreparedRecommendationResponse =
    { repository.fetchRewatch() }

internal fun homeSectionsSource(repository: RemoteRecommendationRepository): suspend () -> List<HomeSection> =
    { repository.fetchCuratedSections() }

internal fun customTrendsSource(repository: RemoteRecommendationRepository): suspend () -> List<HomeSection> =
    { repository.fetchCustomTrendSections() }

internal fun surfaceSource(surface: RemoteRecommendationRepository.Surface): suspend () -> List<HomeSection> =
    { surface.loadNonEmptySections() }

internal suspend fun collectSource(
    source: suspend () -> List<HomeSection>,
    incoming: SendChannel<Pair<String, Result<List<HomeSection>>>>,
    id: String,
) {
    val result = try {
        Result.success(source())
    } catch (cancelled: CancellationException) {
        throw cancelled
    } catch (error: Exception) {
        Result.failure(error)
    }
    incoming.send(id to result)
}
