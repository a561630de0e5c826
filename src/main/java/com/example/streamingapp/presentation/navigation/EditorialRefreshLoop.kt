/*
 * Suspends for as long as the calling coroutine lives, handing every global feed refresh signal to
 * a collector that bumps the editorial counter on a match.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.runtime.MutableIntState
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.sync.FeedRefreshSignals

internal suspend fun editorialRefreshLoop(editorialRepository: EditorialRepository, editorialRefresh: MutableIntState) {
    FeedRefreshSignals.events.collect(EditorialRefreshCollector(editorialRepository, editorialRefresh))
}
