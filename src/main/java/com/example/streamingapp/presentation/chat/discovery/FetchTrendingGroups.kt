/*
 * Loads trending public groups through the view model's repository.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.PublicGroupDiscovery

class FetchTrendingGroups(
    private val model: PeopleDiscoveryViewModel,
) {
    /**
     * Called as a function and suspends until the repository returns.
     */
    suspend operator fun invoke(): List<PublicGroupDiscovery> = model.repository.getTrendingGroups()
}
