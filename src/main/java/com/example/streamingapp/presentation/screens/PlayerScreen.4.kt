/*
 * Renders a single incoming watch-session message as an overlay card that the caller dismisses
 * through callbacks. The reply flag and draft text are keyed on the message's publicUid, so a new
 * message starts fresh in non-reply mode with an empty draft. A timer runs per message and is
 * checked against the reply flag, so starting a reply keeps the card up. The Reply button doubles
 * as Send once reply mode is on.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.social.WatchSessionMessage
import com.example.streamingapp.presentation.components.MovieBoxImage
import kotlinx.coroutines.delay

// Shows a watch-session message with an optional identity row, a reply field,
// and reply and read buttons, with a timeout that fires if no reply is started.
@Composable
private fun FullscreenWatchMessage(
    message: WatchSessionMessage,
    showIdentity: Boolean,
    onReply: (String) -> Unit,
    onRead: () -> Unit,
    onTimeout: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keying on publicUid means a different message arriving through the same slot resets this to
    // false rather than inheriting the previous reply mode.
    var replying by remember(message.publicUid) { mutableStateOf(false) }
    var draft by remember(message.publicUid) { mutableStateOf("") }
    // Restarts whenever publicUid changes and is cancelled if the card leaves composition, so
    // onTimeout fires at most once per message and only while it is still shown.
    LaunchedEffect(message.publicUid) {
        delay(5_000)
        // Reads replying after the wait, so tapping Reply at any point within the 5 seconds (for
        // example at 4.9 s) suppresses the timeout.
        if (!replying) onTimeout()
    }
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(18.dp),
        color = Color(0xEE121B2E),
        tonalElevation = 8.dp,
    ) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // When false, only the content and buttons show, without the avatar and sender name.
            if (showIdentity) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    MovieBoxImage(
                        stableKey = message.senderPublicUid,
                        title = message.senderDisplayName,
                        modifier = Modifier.size(32.dp),
                        remoteUrl = message.senderAvatarUrl,
                    )
                    Text(message.senderDisplayName, color = Color(0xFFC79BFF), fontWeight = FontWeight.Bold)
                }
            }
            Text(message.content, color = Color.White)
            if (replying) {
                // Only present after the first Reply tap, so the draft is typed here before the
                // same button sends it.
                OutlinedTextField(
                    value = draft,
                    onValueChange = { draft = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("Quick reply") },
                    maxLines = 2,
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                TextButton(
                    onClick = {
                        if (replying && draft.isNotBlank()) onReply(draft) else replying = true
                    },
                ) {
                    Text(if (replying) "Send" else "Reply")
                }
                // Leaves the card through onRead, separate from the timeout path.
                TextButton(onClick = onRead) {
                    Text("More")
                }
            }
        }
    }
}
