/*
 * Wraps the view model's refresh call as a plain no-argument function value.
 */
package com.example.streamingapp.presentation.profile

internal class BroadcastInboxRefreshAction(
    private val viewModel: BroadcastInboxViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.refresh()
    }
}
