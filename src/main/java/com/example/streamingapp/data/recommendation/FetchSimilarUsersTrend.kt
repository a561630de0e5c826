/*
 * Requests the similar-users-trend pool from the repository's api, passing a fixed 20.
 */
package com.example.streamingapp.data.recommendation

@JvmName("fetchSimilarUsersTrend")
internal suspend fun RemoteRecommendationRepository.fetchSimilarUsersTrend(): PreparedRecommendationResponse =
    api.pool("similar-users-trend", 20)
