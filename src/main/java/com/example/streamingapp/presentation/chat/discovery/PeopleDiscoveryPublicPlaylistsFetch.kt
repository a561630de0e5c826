/*
 * Loads the public playlist summaries from the view model's repository each time it is invoked,
 * without caching.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.SocialPlaylistSummary

internal class PeopleDiscoveryPublicPlaylistsFetch(
    private val viewModel: PeopleDiscoveryViewModel
) {
    suspend operator fun invoke(): List<SocialPlaylistSummary> = viewModel.repository.getPublicPlaylists()
}
