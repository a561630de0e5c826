/*
 * Fetches trends from the repository's api with a count of 20.
 */
package com.example.streamingapp.data.recommendation

@JvmName("fetchTrends")
internal suspend fun RemoteRecommendationRepository.fetchTrends(): PreparedRecommendationResponse =
    api.trends(limit = 20)
