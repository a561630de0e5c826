/*
 * Wraps viewModel.toggleActivityFollow as a (String) -> Unit, forwarding the argument unchanged.
 */
package com.example.streamingapp.presentation.chat.discovery

private class ToggleActivityFollowTwo(
    private val viewModel: PeopleDiscoveryViewModel,
) : (String) -> Unit {
    override fun invoke(p1: String) = viewModel.toggleActivityFollow(p1)
}
