/*
 * Adapts the view model's dislike toggle into a no-argument function for use as a click callback.
 *
 * Returns the view model's dislike toggle as a bound no-argument callback.
 */
package com.example.streamingapp.presentation.navigation

import com.example.streamingapp.presentation.details.TitleInteractionViewModel

internal class ToggleDislikeAction(
    private val viewModel: TitleInteractionViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleDislike()
    }
}

fun toggleDislikeAction(viewModel: TitleInteractionViewModel): () -> Unit {
    return viewModel::toggleDislike
}
