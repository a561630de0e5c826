/*
 * Fills the view model's search state in two stages: filter options first, then one movie slider
 * per saved filter definition, in definition order.
 */
package com.example.streamingapp.presentation.screens

import com.example.streamingapp.domain.model.CatalogFilterOptions
import com.example.streamingapp.domain.model.SavedCatalogFilter
import com.example.streamingapp.domain.model.SavedCatalogSlider
import kotlinx.coroutines.flow.update

internal class SearchExperienceLoader(
    private val model: MainViewModel,
    private val revision: Long,
    private val definitions: List<SavedCatalogFilter>
) {

    suspend operator fun invoke() {
        // Any failure yields default options, so the sliders still load.
        val options = runCatching { model.repository.getCatalogFilterOptions() }.getOrDefault(CatalogFilterOptions())
        // Results of an outdated load are discarded.
        if (revision != model.searchLoadRevision) return
        model.mutableState.update { it.copy(catalogFilterOptions = options) }

        // A failing filter gives an empty slider, keeping one slider per definition.
        val sliders = definitions.map { def ->
            val movies = runCatching { model.repository.filterMovies(def.filter) }.getOrDefault(emptyList())
            SavedCatalogSlider(def, movies)
        }

        // Rechecked because the slider fetches suspend, and a newer load may start meanwhile.
        if (revision != model.searchLoadRevision) return
        model.mutableState.update { it.copy(savedCatalogSliders = sliders) }
    }
}
