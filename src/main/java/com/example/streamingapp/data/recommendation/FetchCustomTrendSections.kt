/*
 * Loads the custom trends from the repository's api and converts the response into HomeSection
 * values.
 */
package com.example.streamingapp.data.recommendation

import com.example.streamingapp.domain.model.HomeSection

@JvmName("fetchCustomTrendSections")
internal suspend fun RemoteRecommendationRepository.fetchCustomTrendSections(): List<HomeSection> =
    api.customTrends().toHomeSections()
