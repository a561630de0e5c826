/*
 * Handles a tap on a recent search by putting the saved text into the query field and then
 * searching for it.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.runtime.MutableState

@Suppress("DEPRECATION", "AssignedValueIsNeverRead")
internal class RecentSearchAction internal constructor(
    private val recent: String,
    private val viewModel: MainViewModel,
    private val query: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        query.value = recent
        viewModel.search(recent)
    }
}
