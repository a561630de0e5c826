/*
 * Loads the current social profile from the view model's repository on each invocation, without
 * caching.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.SocialProfile

internal class PeopleDiscoverySocialProfileFetch(
    private val viewModel: PeopleDiscoveryViewModel
) {
    suspend operator fun invoke(): SocialProfile = viewModel.repository.getSocialProfile()
}
