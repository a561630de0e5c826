/*
 * A no-argument function object that, when invoked, tells its MainViewModel to clear the stored
 * search history.
 */
package com.example.streamingapp.presentation.screens

@Suppress("DEPRECATION", "AssignedValueIsNeverRead")
internal class ClearSearchHistoryAction internal constructor(
    private val viewModel: MainViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.clearSearchHistory()
    }
}
