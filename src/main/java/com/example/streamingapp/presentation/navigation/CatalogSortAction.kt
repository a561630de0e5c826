/*
 * Wraps the view model's sort call as a callback taking the sort key.
 */
package com.example.streamingapp.presentation.navigation

import com.example.streamingapp.presentation.home.HomeSectionCatalogViewModel

internal fun CatalogSortAction(viewModel: HomeSectionCatalogViewModel): (String) -> Unit = { key ->
  viewModel.sort(key)
}
