/*
 * Calls refresh(true) on the view model for each revision it receives, and does nothing when the
 * view model is profile-only.
 */
package com.example.streamingapp.presentation.chat.discovery

import kotlinx.coroutines.flow.FlowCollector

internal class PeopleDiscoveryRevisionRefreshCollector(
    private val viewModel: PeopleDiscoveryViewModel
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        if (!viewModel.profileOnly) viewModel.refresh(true)
    }
}
