/*
 * Wraps viewModel.openSocialProfile as a (String) -> Unit, forwarding the argument unchanged.
 */
package com.example.streamingapp.presentation.chat.discovery

private class OpenSocialProfileThree(
    private val viewModel: PeopleDiscoveryViewModel,
) : (String) -> Unit {
    override fun invoke(p1: String) = viewModel.openSocialProfile(p1)
}
