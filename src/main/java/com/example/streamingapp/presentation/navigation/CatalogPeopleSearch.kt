/*
 * Exposes the main view model's catalog people search as a plain String-to-Unit callback.
 */
package com.example.streamingapp.presentation.navigation

import com.example.streamingapp.presentation.screens.MainViewModel

private class CatalogPeopleSearch(private val receiver: MainViewModel) : Function1<String, Unit> {
    override fun invoke(query: String) {
        receiver.searchCatalogPeople(query)
    }
}
