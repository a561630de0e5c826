/*
 * Renders the send control for a review reply: a small spinner while a reply is in progress,
 * otherwise a button that submits the shared draft text and then clears it.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class ReviewReplyButton(
    private val isReplying: Boolean,
    private val replyDraft: MutableState<String>,
    private val onReply: (String) -> Unit,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // isReplying is a constructor value, so the spinner and button only swap when the caller
        // builds a new instance.
        if (isReplying) {
            CircularProgressIndicator(
                modifier = Modifier.size(22.dp),
                strokeWidth = 2.dp,
            )
        } else {
            // enabled uses isNotBlank, which matches the trim check in onClick, so the button is
            // disabled exactly when a click would do nothing.
            IconButton(
                onClick = {
                    // Sends the trimmed draft and clears it; whitespace-only drafts are ignored
                    val text = replyDraft.value.trim()
                    if (text.isNotEmpty()) {
                        onReply(text)
                        // The draft is cleared only after onReply returns, so a throwing callback
                        // leaves the text in place.
                        replyDraft.value = ""
                    }
                },
                enabled = replyDraft.value.isNotBlank(),
                content = PeopleDiscoveryScreenSingletons.lambda10,
            )
        }
    }
}
