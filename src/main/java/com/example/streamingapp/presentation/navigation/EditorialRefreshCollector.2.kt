/*
 * Turns feed refresh signals into a recomposition trigger for one editorial repository by bumping
 * a shared counter.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.runtime.MutableIntState
import com.example.streamingapp.data.editorial.EditorialRepository
import kotlinx.coroutines.flow.FlowCollector

/** Collector class for editorial refresh events. */
internal class EditorialRefreshCollector(
    private val editorialRepository: EditorialRepository,
    private val editorialRefreshDelegate: MutableIntState,
) : FlowCollector<String> {
    override suspend fun emit(scopeKey: String) {
        // The colon makes the suffix match whole: key "home:kids" matches scope "kids" but not
        // "ids".
        if (editorialRepository.identityKey.endsWith(":$scopeKey")) {
            editorialRefreshDelegate.intValue += 1
        }
    }
}
