/*
 * Adapts the view model's saved toggle into a no-argument function for use as a click callback.
 *
 * Returns the view model's saved toggle as a bound no-argument callback.
 */
package com.example.streamingapp.presentation.navigation

import com.example.streamingapp.presentation.details.TitleInteractionViewModel

internal class ToggleSavedAction(
    private val viewModel: TitleInteractionViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleSaved()
    }
}

fun toggleSavedAction(viewModel: TitleInteractionViewModel): () -> Unit {
    return viewModel::toggleSaved
}
