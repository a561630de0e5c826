/*
 * Wraps viewModel.openGroup as a (String) -> Unit, forwarding the argument.
 */
package com.example.streamingapp.presentation.chat.discovery

private class OpenGroupRef(
    private val viewModel: PeopleDiscoveryViewModel,
) : (String) -> Unit {
    override fun invoke(p1: String) = viewModel.openGroup(p1)
}
