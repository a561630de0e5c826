/*
 * Loads recommended public groups from the view model's repository.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.PublicGroupDiscovery

class FetchRecommendedGroups(
    private val model: PeopleDiscoveryViewModel,
) {
    /**
     * Must run in a coroutine; the list is returned without mapping.
     */
    suspend operator fun invoke(): List<PublicGroupDiscovery> = model.repository.getRecommendedGroups()
}
