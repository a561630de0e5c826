/*
 * Callback that asks the view model to open the profile for a user id.
 */
package com.example.streamingapp.presentation.chat.discovery

internal class OpenSocialProfileAction(
    private val viewModel: PeopleDiscoveryViewModel
) : (String) -> Unit {
    override fun invoke(userUid: String) {
        viewModel.openSocialProfile(userUid)
    }
}
