/*
 * Loads the compatible people list from the view model's repository each time it is invoked,
 * without caching.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.CompatiblePerson

internal class PeopleDiscoveryCompatiblePeopleFetch(
    private val viewModel: PeopleDiscoveryViewModel
) {
    suspend operator fun invoke(): List<CompatiblePerson> = viewModel.repository.getCompatiblePeople()
}
