/*
 * Draws the reply bar under a support ticket: a text field bound to the shared replyState and a
 * round send button. Typing writes straight into replyState, and tapping send hands the trimmed
 * text to viewModel.reply for ticketId, then clears the field. Because replyState and uiState are
 * read during composition, any change to them recomposes the bar and updates whether the button is
 * enabled.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

@Suppress("NOTHING_TO_INLINE")
internal class SupportTicketDetailContent(
    private val viewModel: SupportViewModel,
    private val ticketId: String,
    private val replyState: MutableState<String>,
    private val uiState: State<SupportUiState>
) {
    companion object {
        /**
         * Whitespace-only text is dropped without a call; otherwise, for example, "  hi " is sent
         * as "hi".
         */
        private fun sendReply(
            viewModel: SupportViewModel,
            ticketId: String,
            replyState: MutableState<String>
        ) {
            if (replyState.value.isNotBlank()) {
                viewModel.reply(ticketId, replyState.value.trim())
                // Clearing after the call empties the field, which also disables the button until
                // the user types again.
                replyState.value = ""
            }
        }
    }

    @Composable
    operator fun invoke() {
        // navigationBarsPadding and imePadding keep the bar above the system navigation bar and
        // above the keyboard while it is open.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .imePadding()
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            val text = replyState.value
            // weight(1f) lets the field take whatever width is left after the spacer and the
            // button.
            OutlinedTextField(
                value = text,
                // Replies are capped at 1000 characters
                onValueChange = { replyState.value = it.take(1000) },
                modifier = Modifier.weight(1f),
                placeholder = { Text("پاسخ جدید بنویسید") },
                maxLines = 3,
                shape = RoundedCornerShape(22.dp)
            )
            Spacer(modifier = Modifier.width(8.dp))
            // The button stays disabled while uiState reports a submission in progress, which
            // blocks a second send until the first finishes.
            IconButton(
                onClick = { sendReply(viewModel, ticketId, replyState) },
                modifier = Modifier
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.primary),
                enabled = replyState.value.isNotBlank() && !uiState.value.isSubmitting
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.Send,
                    contentDescription = "ارسال"
                )
            }
        }
    }
}
