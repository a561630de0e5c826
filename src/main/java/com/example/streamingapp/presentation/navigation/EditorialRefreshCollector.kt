/*
 * Reacts to refresh signal strings by bumping a Compose integer state, so whatever reads that
 * state reloads editorial content.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.runtime.MutableIntState
import com.example.streamingapp.data.editorial.EditorialRepository
import kotlinx.coroutines.flow.FlowCollector

/** Bumps the editorial refresh counter when a signal targets this repository's identity key. */
internal class EditorialRefreshCollector(
    private val editorialRepository: EditorialRepository,
    private val editorialRefresh: MutableIntState
) : FlowCollector<String> {
    override suspend fun emit(signal: String) {
        // The signal must match the whole part after a colon: a key like "editorial:home" reacts
        // to "home" but not to "ome".
        if (editorialRepository.identityKey.endsWith(":$signal")) {
            editorialRefresh.intValue += 1
        }
    }
}
