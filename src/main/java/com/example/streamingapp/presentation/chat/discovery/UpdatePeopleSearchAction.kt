/*
 * Callback that passes each edited search query to the view model.
 */
package com.example.streamingapp.presentation.chat.discovery

internal class UpdatePeopleSearchAction(
    private val viewModel: PeopleDiscoveryViewModel
) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.updatePeopleSearch(query)
    }
}
