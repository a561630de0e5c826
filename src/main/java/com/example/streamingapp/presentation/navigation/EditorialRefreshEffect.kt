/*
 * Subscribes the editorial collector to the global FeedRefreshSignals stream; collectRefreshes
 * suspends until that flow completes or the calling coroutine is cancelled, so it needs its own
 * coroutine.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.runtime.MutableIntState
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.sync.FeedRefreshSignals

private class EditorialRefreshEffect(
    private val editorialRepository: EditorialRepository,
    private val editorialRefreshDelegate: MutableIntState,
) {
    suspend fun collectRefreshes() {
        FeedRefreshSignals.events.collect(EditorialRefreshCollector(editorialRepository, editorialRefreshDelegate))
    }
}
