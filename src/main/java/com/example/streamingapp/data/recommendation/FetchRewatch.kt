/*
 * Fetches rewatch recommendations from the repository's api with a limit of 20.
 */
package com.example.streamingapp.data.recommendation

@JvmName("fetchRewatch")
internal suspend fun RemoteRecommendationRepository.fetchRewatch(): PreparedRecommendationResponse =
    api.rewatch(limit = 20)
