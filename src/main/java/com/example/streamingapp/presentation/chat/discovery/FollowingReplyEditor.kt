/*
 * Renders a per-user reply field that sends the trimmed draft through onReply and clears it only
 * once the send is known to have landed. A send remembers the trimmed text and the current
 * acknowledgement value. The draft is cleared when the acknowledgement later rises or when a
 * replying cycle ends without error, but only if the trimmed draft still equals what was sent.
 * Otherwise it is kept for a retry.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

@Composable
internal fun FollowingReplyEditor(
    uid: String,
    isReplying: Boolean,
    error: String?,
    onReply: (String, String) -> Unit,
    acknowledgement: Long = 0L,
) {
    // All keyed by uid, so switching to another user starts from an empty draft with no pending
    // send.
    var draft by rememberSaveable(uid) { mutableStateOf("") }
    var submitted by rememberSaveable(uid) { mutableStateOf<String?>(null) }
    var submittedAfterAcknowledgement by rememberSaveable(uid) { mutableLongStateOf(0L) }
    // Plain remember, not saveable, so after state restoration a sending cycle already in progress
    // is not tracked by the second effect.
    var wasSending by remember(uid) { mutableStateOf(false) }
    LaunchedEffect(acknowledgement) {
        // Example: acknowledgement was 3 at send and rises to 4, the draft reads "hi " and
        // submitted is "hi", so the draft is cleared.
        if (acknowledgement > submittedAfterAcknowledgement && submitted != null && draft.trim() == submitted) {
            draft = ""
            submitted = null
        }
    }
    // Detects the true-then-false transition of isReplying. Staying false from the start never
    // clears anything.
    LaunchedEffect(isReplying, error) {
        if (isReplying) {
            wasSending = true
        } else if (wasSending) {
            // On error the draft is left as is, so the user can resend it.
            if (error == null && draft.trim() == submitted) draft = ""
            submitted = null
            wasSending = false
        }
    }
    Column {
        OutlinedTextField(
            value = draft,
            onValueChange = { draft = it.take(5000) },
            modifier = Modifier
                .fillMaxWidth()
                .testTag("following-reply-$uid"),
            enabled = !isReplying,
            label = { Text("پاسخ پیام کاربر") },
            trailingIcon = {
                if (isReplying) {
                    CircularProgressIndicator(modifier = Modifier.size(22.dp), strokeWidth = 2.dp)
                } else {
                    // The acknowledgement is snapshotted first, so only a later rise counts as
                    // confirming this send.
                    IconButton(onClick = {
                        submittedAfterAcknowledgement = acknowledgement
                        submitted = draft.trim()
                        submitted?.takeIf { it.isNotEmpty() }?.let { onReply(uid, it) }
                    }, enabled = draft.isNotBlank()) {
                        Icon(Icons.AutoMirrored.Rounded.Send, contentDescription = "ارسال پاسخ")
                    }
                }
            },
            maxLines = 3,
        )
        error?.let {
            Text(
                text = "ثبت پاسخ انجام نشد؛ متن شما حفظ شد. دوباره تلاش کنید.",
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
