/*
 * Adapts the discovery view model's refresh into a Function0 object usable as a () -> Unit
 * callback.
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.presentation.chat.discovery.PeopleDiscoveryViewModel

/**
 * Calls [PeopleDiscoveryViewModel.refresh] with its default argument.
 */
internal class PeopleDiscoveryRefresh(private val viewModel: PeopleDiscoveryViewModel) : Function0<Unit> {
    override fun invoke() {
        viewModel.refresh()
    }
}
