/*
 * Adapts the view model's like toggle into a no-argument function for use as a click callback.
 *
 * Returns the view model's like toggle as a bound no-argument callback.
 */
package com.example.streamingapp.presentation.navigation

import com.example.streamingapp.presentation.details.TitleInteractionViewModel

internal class ToggleLikeAction(
    private val viewModel: TitleInteractionViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleLike()
    }
}

fun toggleLikeAction(viewModel: TitleInteractionViewModel): () -> Unit {
    return viewModel::toggleLike
}
