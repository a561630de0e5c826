/*
 * Wraps a title list and a playback callback as a composable item lambda, which draws
 * ProfileWatchedRow for the title at each index.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.streamingapp.domain.model.social.SocialWatchedTitle

// Renders one watched title row of the lazy list.
class DirectChatProfileInfoItemContent(
    private val items: List<SocialWatchedTitle>,
    private val onStartPlayback: (SocialWatchedTitle) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be a valid position in items, and every row gets the same onStartPlayback
        // callback.
        ProfileWatchedRow(items[index]) { onStartPlayback(items[index]) }
    }
}
