/*
 * Wraps viewModel.refreshVisibleContent as a () -> Unit callback that takes no arguments.
 */
package com.example.streamingapp.presentation.chat.discovery

private class RefreshVisibleContentRef(
    private val viewModel: PeopleDiscoveryViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.refreshVisibleContent()
}
