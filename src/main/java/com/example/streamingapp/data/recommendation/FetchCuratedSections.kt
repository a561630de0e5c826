/*
 * Loads the curated home sections from the repository's api and converts the response into
 * HomeSection values.
 */
package com.example.streamingapp.data.recommendation

import com.example.streamingapp.domain.model.HomeSection

@JvmName("fetchCuratedSections")
internal suspend fun RemoteRecommendationRepository.fetchCuratedSections(): List<HomeSection> =
    api.curatedHomeSections().toHomeSections()
