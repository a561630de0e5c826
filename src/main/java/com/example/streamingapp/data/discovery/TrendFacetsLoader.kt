/*
 * Wraps PreparedRecommendationApi.trendInsightFacets as a parameterless suspend function; unlike
 * the other loaders it calls the API, not the repository.
 */
package com.example.streamingapp.data.discovery

import com.example.streamingapp.data.recommendation.PreparedRecommendationApi
import com.example.streamingapp.data.recommendation.TrendFacetsResponse

internal class TrendFacetsLoader(
    private val api: PreparedRecommendationApi,
) : suspend () -> TrendFacetsResponse {
    override suspend fun invoke(): TrendFacetsResponse = api.trendInsightFacets()
}
