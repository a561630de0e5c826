/*
 * Draws one row of a lazy list of online watchers. The row index picks a watcher from items, and
 * that watcher is shown inside a CinematicCard with zero padding, with both callbacks passed to
 * the card content.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.social.OnlineWatcher
import com.example.streamingapp.presentation.theme.CinematicCard

private class CinemaHubWatcherItem24(
    private val items: List<OnlineWatcher>,
    private val onOpenProfile: (String) -> Unit,
    private val onWatchRequest: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
            // The index must lie within items, because an index outside the list throws here.
            val watcher = items[index]
            CinematicCard(contentPadding = 0.dp) {
                WatcherCard(
                    watcher = watcher,
                    onOpenProfile = onOpenProfile,
                    onWatchRequest = onWatchRequest
                )
            }
        }
}
