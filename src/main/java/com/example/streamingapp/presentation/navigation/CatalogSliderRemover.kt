/*
 * Adapts MainViewModel.removeCatalogSlider into a plain (String) -> Unit callback that takes a
 * slider id.
 */
package com.example.streamingapp.presentation.navigation

import com.example.streamingapp.presentation.screens.MainViewModel

private class CatalogSliderRemover(
    private val viewModel: MainViewModel,
) : (String) -> Unit {
    override fun invoke(sliderId: String) {
        viewModel.removeCatalogSlider(sliderId)
    }
}
