/*
 * Builds a no-argument callback that calls the catalog view model's retry().
 */
package com.example.streamingapp.presentation.navigation

import com.example.streamingapp.presentation.home.HomeSectionCatalogViewModel

internal fun CatalogRetryAction(viewModel: HomeSectionCatalogViewModel): () -> Unit = {
  viewModel.retry()
}
