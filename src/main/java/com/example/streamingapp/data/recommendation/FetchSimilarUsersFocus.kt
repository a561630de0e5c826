/*
 * Requests the similar_users_focus variant of the for-you feed from the repository's api.
 */
package com.example.streamingapp.data.recommendation

@JvmName("fetchSimilarUsersFocus")
internal suspend fun RemoteRecommendationRepository.fetchSimilarUsersFocus(): PreparedRecommendationResponse =
    api.forYou("similar_users_focus")
