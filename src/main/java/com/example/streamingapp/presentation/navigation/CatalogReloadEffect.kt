/*
 * Composable side effect that starts the first catalog load for the Home section view model.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.example.streamingapp.presentation.home.HomeSectionCatalogViewModel

/**
 * Reloads the catalog when it has no data and isn't already loading.
 */
@Composable
internal fun ReloadCatalogWhenEmpty(catalogVm: HomeSectionCatalogViewModel) {
    // Keyed on Unit, this runs once per entry into composition, and later state changes don't
    // retrigger it.
    LaunchedEffect(Unit) {
        if (catalogVm.state.value.data == null && !catalogVm.state.value.loading) {
            catalogVm.reload()
        }
    }
}
