/*
 * A no-argument function object that, when invoked, asks its MainViewModel to load further search
 * results.
 */
package com.example.streamingapp.presentation.screens

@Suppress("DEPRECATION", "AssignedValueIsNeverRead")
internal class LoadMoreSearchAction internal constructor(
    private val viewModel: MainViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.loadMoreSearch()
    }
}
