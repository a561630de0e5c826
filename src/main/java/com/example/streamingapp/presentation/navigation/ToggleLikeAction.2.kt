/*
 * Returns the view model's like toggle as a bound no-argument callback.
 */
package com.example.streamingapp.presentation.navigation

import com.example.streamingapp.presentation.details.TitleInteractionViewModel

fun toggleLikeAction(viewModel: TitleInteractionViewModel): () -> Unit {
    return viewModel::toggleLike
}
