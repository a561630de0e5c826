/*
 * Draws the top bar of the chat's embedded player: a title that takes the leftover width, then
 * optional episode buttons, a source picker, and full-screen and minimize buttons. Every action
 * goes back to the caller through the passed lambdas. The two MutableState fields belong to the
 * caller, so the menu's open flag and the chosen source URI are read and written here but live
 * outside this bar. Only episode navigation is gated; full-screen and minimize are always enabled.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.chat.ChatPlaybackSource
import com.example.streamingapp.domain.model.chat.ChatPlaybackState

private class ChatEmbeddedVideoPlayerTopChrome(
    private val playback: ChatPlaybackState,
    private val onToggleLandscape: () -> Unit,
    private val onMinimize: () -> Unit,
    private val canDriveSharedTimeline: Boolean,
    private val playbackCommandPending: Boolean,
    private val onNavigateEpisode: (String) -> Unit,
    private val qualityMenuOpen: MutableState<Boolean>,
    private val selectedSource: ChatPlaybackSource,
    private val selectedSourceUri: MutableState<String>,
    private val isFullScreen: Boolean,
) {
    @Composable
    fun Content() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 12.dp, top = 6.dp, end = 6.dp)
                .testTag("chat_player_top_chrome"),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The second line is added only when both the season and episode numbers are present.
            // For season 2, episode 5 it is the title, a newline, then labels with 2 and 5. If
            // either number is null the title stands alone, and maxLines = 2 fits both cases.
            Text(
                text = playback.title + if (playback.seasonNumber != null && playback.episodeNumber != null) "\nفصل ${playback.seasonNumber} • قسمت ${playback.episodeNumber}" else "",
                modifier = Modifier.weight(1f),
                color = Color.White,
                maxLines = 2,
                style = MaterialTheme.typography.labelLarge,
            )
            // The button exists only when the playback names a previous episode. It is disabled,
            // not hidden, while this viewer can't drive the shared timeline or a playback command
            // is still pending. Keying remember on the callback and the ID keeps the click lambda
            // stable across recompositions.
            playback.previousEpisodeId?.let { previousEpisodeId ->
                val enabled = canDriveSharedTimeline && !playbackCommandPending
                IconButton(
                    onClick = remember(onNavigateEpisode, previousEpisodeId) { { onNavigateEpisode(previousEpisodeId) } },
                    enabled = enabled,
                ) {
                    PreviousEpisodeIcon(playback = playback)
                }
            }
            // Same presence and enabling rules as the previous-episode button, applied to the next
            // episode ID.
            playback.nextEpisodeId?.let { nextEpisodeId ->
                val enabled = canDriveSharedTimeline && !playbackCommandPending
                IconButton(
                    onClick = remember(onNavigateEpisode, nextEpisodeId) { { onNavigateEpisode(nextEpisodeId) } },
                    enabled = enabled,
                ) {
                    NextEpisodeIcon(playback = playback)
                }
            }
            // With one source or none there is nothing to choose, so the picker is left out
            // entirely.
            if (playback.playbackSources.size > 1) {
                Box(contentAlignment = Alignment.TopStart) {
                    TextButton(onClick = { qualityMenuOpen.value = true }) {
                        PlaybackSourceLabel(source = selectedSource)
                    }
                    DropdownMenu(
                        expanded = qualityMenuOpen.value,
                        onDismissRequest = { qualityMenuOpen.value = false },
                    ) {
                        // Picking an item writes its URI to the shared state and then closes the
                        // menu. The button label shows the caller-supplied selectedSource, not the
                        // URI stored here.
                        PlaybackSourceMenuItems(playback = playback, selectedSourceUri = selectedSourceUri.value) { uri ->
                            selectedSourceUri.value = uri
                            qualityMenuOpen.value = false
                        }
                    }
                }
            }
            IconButton(
                onClick = onToggleLandscape,
            ) {
                FullScreenIcon(isFullScreen = isFullScreen)
            }
            IconButton(
                onClick = onMinimize,
            ) {
                MinimizeIcon()
            }
        }
    }
}
