/*
 * Turns a view model into a callback that forwards the chosen HomeSectionFilters to its
 * applyFilters method.
 */
package com.example.streamingapp.presentation.navigation

import com.example.streamingapp.domain.model.HomeSectionFilters
import com.example.streamingapp.presentation.home.HomeSectionCatalogViewModel

internal fun CatalogFiltersAction(viewModel: HomeSectionCatalogViewModel): (HomeSectionFilters) -> Unit = { filters ->
  viewModel.applyFilters(filters)
}
