/*
 * The Home hero for a composition: one HomeHeroSession (kept across recompositions as a view
 * model) that loads the hero from the editorial repository when the refresh count or the
 * connection revision changes, and waits while offline. Returns the hero's state and the retry
 * action.
 */
package com.example.streamingapp.presentation.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.streamingapp.data.editorial.EditorialRepository

@Composable
fun rememberHomeHero(
    repository: EditorialRepository,
    refresh: Int,
    connectionRevision: Int,
    online: Boolean,
): Pair<HomeHeroUi, () -> Unit> {
    val session: HomeHeroSession = viewModel()
    LaunchedEffect(repository, refresh, connectionRevision, online) {
        if (online) {
            session.load(repository, refresh, connectionRevision = connectionRevision)
        } else {
            session.waitForConnection()
        }
    }
    return session.state to { session.load(repository, refresh, force = true, connectionRevision = connectionRevision) }
}
