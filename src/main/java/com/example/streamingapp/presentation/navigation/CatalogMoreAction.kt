/*
 * Builds a no-argument callback that calls the catalog view model's more().
 */
package com.example.streamingapp.presentation.navigation

import com.example.streamingapp.presentation.home.HomeSectionCatalogViewModel

internal fun CatalogMoreAction(viewModel: HomeSectionCatalogViewModel): () -> Unit = {
  viewModel.more()
}
