/*
 * Requests the personal_taste variant of the for-you feed from the repository's api.
 */
package com.example.streamingapp.data.recommendation

@JvmName("fetchPersonalTaste")
internal suspend fun RemoteRecommendationRepository.fetchPersonalTaste(): PreparedRecommendationResponse =
    api.forYou("personal_taste")
