/*
 * Returns the view model's saved toggle as a bound no-argument callback.
 */
package com.example.streamingapp.presentation.navigation

import com.example.streamingapp.presentation.details.TitleInteractionViewModel

fun toggleSavedAction(viewModel: TitleInteractionViewModel): () -> Unit {
    return viewModel::toggleSaved
}
