/*
 * Shows a modal bottom sheet where the user previews the shareable playlists carried in a
 * ChatConversationUiState and sends one into the conversation. The sheet keeps no state of its
 * own. Loading, the list, the info message and the sharing flag all come from state, and every
 * action goes up through the callbacks. The caller must therefore supply fresh state after onRetry
 * or onShare for the sheet to change.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.PlaylistPlay
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.streamingapp.presentation.chat.discovery.socialPlaylistCardData
import com.example.streamingapp.presentation.components.CinemaSendIcon
import com.example.streamingapp.presentation.components.CinematicPlaylistCard
import com.example.streamingapp.presentation.components.PlaylistCardVariant

@Composable
fun ChatPlaylistSheet(
    state: ChatConversationUiState,
    onDismiss: () -> Unit,
    onRetry: () -> Unit,
    onOpen: (String) -> Unit,
    onShare: (String) -> Unit
) {
    // A dismiss gesture only calls onDismiss, so the caller decides whether the sheet leaves the
    // composition.
    ModalBottomSheet(onDismissRequest = onDismiss) {
        // Height is capped at 620 dp so that a long list scrolls inside the LazyColumn instead of
        // growing the sheet.
        Column(
            modifier = Modifier.fillMaxWidth().heightIn(max = 620.dp).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                androidx.compose.material3.Icon(Icons.AutoMirrored.Outlined.PlaylistPlay, null, tint = MaterialTheme.colorScheme.primary)
                Text("ارسال پلی‌لیست عمومی", style = MaterialTheme.typography.titleLarge)
            }
            Text("یک مجموعه را پیش‌نمایش کن و سپس به گفتگو بفرست.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            // When infoMessage is non-null it shows in the error color above whichever branch
            // follows, so it stays visible during loading and on an empty list.
            state.infoMessage?.let { message -> Text(message, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }

            when {
                // Branch order matters: loading is checked before emptiness, so the retry prompt
                // only appears once loading has finished with nothing shareable.
                state.playlistPickerLoading -> CircularProgressIndicator()
                state.shareablePlaylists.isEmpty() -> {
                    Text("پلی‌لیست عمومی برای ارسال موجود نیست.")
                    TextButton(onClick = onRetry) { Text("تلاش مجدد") }
                }
                else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Items are keyed by playlistUid so that per-item state follows its playlist
                    // as the list changes. Duplicate uids would make LazyColumn throw.
                    items(state.shareablePlaylists, key = { it.playlistUid }) { playlist ->
                        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                            // Tapping the card only calls onOpen. Sending goes through the
                            // separate button below it.
                            CinematicPlaylistCard(
                                data = playlist.socialPlaylistCardData(),
                                variant = PlaylistCardVariant.SOCIAL,
                                onOpen = { onOpen(playlist.playlistUid) }
                            )
                            // playlistSharing is a single flag for the whole sheet. While any
                            // share is in flight, every send button is disabled and shows the
                            // in-progress label, not just the one that was tapped.
                            Button(
                                onClick = { onShare(playlist.playlistUid) },
                                modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                                enabled = !state.playlistSharing
                            ) {
                                Icon(CinemaSendIcon, null, modifier = Modifier.size(18.dp))
                                Spacer(Modifier.width(8.dp))
                                Text(if (state.playlistSharing) "در حال ارسال…" else "ارسال پلی‌لیست «${playlist.title}»")
                            }
                        }
                    }
                }
            }
        }
    }
}
