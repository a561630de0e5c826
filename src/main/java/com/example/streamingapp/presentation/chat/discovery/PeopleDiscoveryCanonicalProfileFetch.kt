/*
 * Fetches the canonical social profile for the given uid from the view model's repository each
 * time it is invoked, and nothing is cached.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.CanonicalSocialProfile

internal class PeopleDiscoveryCanonicalProfileFetch(
    private val viewModel: PeopleDiscoveryViewModel,
    private val uid: String
) {
    suspend operator fun invoke(): CanonicalSocialProfile = viewModel.repository.getCanonicalProfile(uid)
}
