/*
 * Loads the people filter options as a single object rather than a list.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.PeopleFilterOptions

class FetchPeopleFilterOptions(
    private val model: PeopleDiscoveryViewModel,
) {
    /**
     * Suspends until the repository supplies the options.
     */
    suspend operator fun invoke(): PeopleFilterOptions = model.repository.getPeopleFilterOptions()
}
