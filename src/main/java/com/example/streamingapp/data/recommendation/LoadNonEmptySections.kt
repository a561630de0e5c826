/*
 * Loads this surface and turns the result into a single section, returning it in a list, or an
 * empty list when it has no items.
 */
package com.example.streamingapp.data.recommendation

import com.example.streamingapp.domain.model.HomeSection

@JvmName("loadNonEmptySections")
internal suspend fun RemoteRecommendationRepository.Surface.loadNonEmptySections(): List<HomeSection> =
    listOf(toSection(load())).filter { it.items.isNotEmpty() }
