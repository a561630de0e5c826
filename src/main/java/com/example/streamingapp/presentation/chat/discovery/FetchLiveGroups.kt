/*
 * Loads the public live sessions that the repository returns for live groups.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.PublicLiveSession

class FetchLiveGroups(
    private val model: PeopleDiscoveryViewModel,
) {
    /**
     * The repository's result passes through unchanged.
     */
    suspend operator fun invoke(): List<PublicLiveSession> = model.repository.getLiveGroups()
}
