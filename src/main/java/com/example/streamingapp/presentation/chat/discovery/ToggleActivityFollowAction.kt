/*
 * Callback that asks the view model to toggle following for a user id.
 */
package com.example.streamingapp.presentation.chat.discovery

internal class ToggleActivityFollowAction(
    private val viewModel: PeopleDiscoveryViewModel
) : (String) -> Unit {
    override fun invoke(userUid: String) {
        viewModel.toggleActivityFollow(userUid)
    }
}
