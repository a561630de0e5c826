/*
 * Renders FollowingPeopleStrip from the current discovery UI state, wiring each strip action to
 * the matching PeopleDiscoveryViewModel call.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember

internal class FollowingPeopleStripContent(
    private val viewModel: PeopleDiscoveryViewModel,
    private val stateDelegate: State<PeopleDiscoveryUiState>,
) {
    @Composable
    operator fun invoke() {
        // Reading the delegate during composition makes this content recompose when the state
        // changes.
        val state by stateDelegate
        // remember(viewModel) keeps the callbacks stable across recompositions, rebuilding them
        // only for a new viewModel; load-more passes loadMore = true.
        FollowingPeopleStrip(
            state = state,
            onProfile = remember(viewModel) { viewModel::openSocialProfile },
            onFollow = remember(viewModel) { viewModel::toggleActivityFollow },
            onMore = remember(viewModel) { { viewModel.loadOwnPeople("following", loadMore = true) } },
            onRetry = remember(viewModel) { { viewModel.loadOwnPeople("following") } },
        )
    }
}
