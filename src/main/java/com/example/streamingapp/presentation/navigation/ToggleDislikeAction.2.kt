/*
 * Returns the view model's dislike toggle as a bound no-argument callback.
 */
package com.example.streamingapp.presentation.navigation

import com.example.streamingapp.presentation.details.TitleInteractionViewModel

fun toggleDislikeAction(viewModel: TitleInteractionViewModel): () -> Unit {
    return viewModel::toggleDislike
}
