/*
 * Loads the online watchers list from the view model's repository.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.OnlineWatcher

class FetchOnlineWatchers(
    private val model: PeopleDiscoveryViewModel,
) {
    /**
     * Suspends until the repository returns; the list is passed through unchanged.
     */
    suspend operator fun invoke(): List<OnlineWatcher> = model.repository.getOnlineWatchers()
}
