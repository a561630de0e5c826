/*
 * Wraps viewModel.selectWatcher as a (String) -> Unit, forwarding the argument unchanged.
 */
package com.example.streamingapp.presentation.chat.discovery

private class SelectWatcherRef(
    private val viewModel: PeopleDiscoveryViewModel,
) : (String) -> Unit {
    override fun invoke(p1: String) = viewModel.selectWatcher(p1)
}
