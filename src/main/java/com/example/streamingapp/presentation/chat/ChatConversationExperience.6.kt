/*
 * Renders the chat input row and picks the chat bubble colour for each kind of message. When a
 * message is being edited or replied to, a context bar appears above the row, and editing takes
 * precedence over replying. After the text field comes either a send button or a press-and-hold
 * microphone surface, chosen from allowText, the current text and canRecordVoice. The voice
 * callbacks go through rememberUpdatedState, so a gesture loop that is never restarted still calls
 * the latest lambdas. Within each press the steps run in a fixed order: permission check, then
 * start, then finish or cancel.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Reply
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.example.streamingapp.data.chat.forPresentation
import com.example.streamingapp.domain.model.chat.ChatMessage
import com.example.streamingapp.domain.model.chat.ChatMessageType
import com.example.streamingapp.presentation.theme.LocalMovieBoxColors

// Composer with an optional reply/edit context bar, the text field and a send or hold-to-record voice action.
@Composable
private fun UnifiedChatComposer(
    allowText: Boolean,
    canRecordVoice: Boolean,
    text: String,
    isRecording: Boolean,
    onTextChange: (String) -> Unit,
    onSend: () -> Unit,
    onAttach: () -> Unit,
    replyMessage: ChatMessage?,
    editingMessage: ChatMessage?,
    onCancelContext: () -> Unit,
    onRequestVoicePermission: () -> Unit,
    hasVoicePermission: () -> Boolean,
    onStartVoice: () -> Boolean,
    onFinishVoice: () -> Unit,
    onCancelVoice: () -> Unit,
    onInputFocus: () -> Unit,
) {
    // pointerInput is keyed on Unit, so its gesture coroutine survives recomposition and would
    // otherwise keep the lambdas from the first composition. These delegates make it read the
    // newest ones. The other callbacks are passed straight to onClick and need no wrapper.
    val currentHasPermission by rememberUpdatedState(hasVoicePermission)
    val currentRequestPermission by rememberUpdatedState(onRequestVoicePermission)
    val currentStart by rememberUpdatedState(onStartVoice)
    val currentCancel by rememberUpdatedState(onCancelVoice)
    val currentFinish by rememberUpdatedState(onFinishVoice)
    Column {
        (editingMessage ?: replyMessage)?.let { contextMessage ->
            Surface(
                shape = RoundedCornerShape(14.dp),
                color = Color(0xCC111A2D),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 6.dp)
                    .testTag("chat_composer_context"),
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The icon tests editingMessage directly, which matches the precedence of the
                    // elvis choice above.
                    Icon(
                        imageVector = if (editingMessage != null) Icons.Outlined.Edit else Icons.Outlined.Reply,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.primary,
                    )
                    Column(modifier = Modifier.weight(1f).padding(horizontal = 8.dp)) {
                        // When replying, the title uses the sender's displayName and falls back to
                        // a generic label when sender or its name is null.
                        Text(
                            text = if (editingMessage != null) "ویرایش پیام" else "پاسخ به ${contextMessage.sender?.displayName ?: "پیام"}",
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.labelMedium,
                        )
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // An explicit sharedContent kind wins. Otherwise the icon kind is
                            // "playlist" when chatPlaylistUid returns a non-null value for the
                            // content, and null when neither applies.
                            SharedReplyIcon(contextMessage.sharedContent?.kind ?: if (chatPlaylistUid(contextMessage.content) != null) "playlist" else null)
                            // The preview uses the shared content's title under the current access
                            // policy's postsReelsEnabled flag. If that chain yields null, the when
                            // decides instead. A VOICE message is labelled as voice even if its
                            // content also holds a playlist uid, because that branch is checked
                            // first.
                            Text(
                                contextMessage.sharedContent?.forPresentation(LocalChatAccessPolicy.current.postsReelsEnabled)?.title
                                    ?: when {
                                        contextMessage.type == ChatMessageType.VOICE -> "پیام صوتی"
                                        chatPlaylistUid(contextMessage.content) != null -> "پلی‌لیست"
                                        else -> contextMessage.content
                                    },
                                maxLines = 1,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                    // The bar never clears itself. The caller must null both editingMessage and
                    // replyMessage in onCancelContext, or the bar stays visible.
                    IconButton(
                        onClick = onCancelContext,
                        content = { Icon(Icons.Default.Close, contentDescription = null) },
                    )
                }
            }
        }
        // Bottom alignment keeps the buttons level with the bottom edge as the field grows to four
        // lines.
        Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            FilledIconButton(
                onClick = onAttach,
                modifier = Modifier.size(48.dp).testTag("chat_attach_action"),
                content = { Icon(Icons.Default.AttachFile, contentDescription = "ضمیمه") },
            )
            // The field is disabled while recording or when text is not allowed. The focus
            // callback fires only on focus events where the field is focused, not when it loses
            // focus.
            OutlinedTextField(
                value = text,
                onValueChange = onTextChange,
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 56.dp)
                    .onFocusChanged { if (it.isFocused) onInputFocus() }
                    .testTag("chat_message_input"),
                enabled = allowText && !isRecording,
                placeholder = { Text(if (allowText) "پیام" else "فقط پیام صوتی") },
                maxLines = 4,
                shape = RoundedCornerShape(24.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedContainerColor = LocalMovieBoxColors.current.surfaceElevated,
                    unfocusedContainerColor = LocalMovieBoxColors.current.surfaceElevated,
                    focusedBorderColor = Color.Transparent,
                    unfocusedBorderColor = Color.Transparent,
                    disabledBorderColor = Color.Transparent,
                ),
            )
            // With allowText true, canRecordVoice true and text "  ", the trimmed text is empty,
            // so the mic is shown. With canRecordVoice false the send button is always shown when
            // text is allowed. When both flags are false, no action is shown at all.
            if (allowText && (text.trim().isNotEmpty() || !canRecordVoice)) {
                // Because enabled uses isNotBlank, the send button shown for voice-less chats
                // stays disabled until real text is entered.
                FilledIconButton(
                    onClick = onSend,
                    modifier = Modifier.size(52.dp).testTag("chat_send_action"),
                    enabled = text.isNotBlank() && !isRecording,
                    content = { Icon(Icons.Default.Send, contentDescription = "ارسال") },
                )
            } else if (canRecordVoice) {
                // The circle's colour follows isRecording as supplied by the caller. The gesture
                // code never reads it.
                Surface(
                    modifier = Modifier.size(52.dp).testTag("chat_voice_action").pointerInput(Unit) {
                        // Hold to record: release finishes, a cancelled gesture discards the recording.
                        awaitEachGesture {
                            awaitFirstDown()
                            // Permission is checked on each press. A missing permission only
                            // triggers the request and ends this gesture, so the user has to press
                            // again once it is granted.
                            if (!currentHasPermission()) {
                                currentRequestPermission()
                                return@awaitEachGesture
                            }
                            // If onStartVoice returns false, the gesture ends before waiting for
                            // release. Finish or cancel is therefore only ever called after a
                            // successful start.
                            if (!currentStart()) return@awaitEachGesture
                            // waitForUpOrCancellation returns null when the pointer is consumed
                            // elsewhere or leaves the bounds. That case routes to cancel, while a
                            // normal release routes to finish.
                            if (waitForUpOrCancellation() != null) currentFinish() else currentCancel()
                        }
                    },
                    shape = CircleShape,
                    color = if (isRecording) MaterialTheme.colorScheme.error else LocalMovieBoxColors.current.socialAccent,
                    contentColor = Color.White,
                    content = { Box(contentAlignment = Alignment.Center, content = { Icon(Icons.Default.Mic, contentDescription = "فشردن و نگه داشتن برای ضبط") }) },
                )
            }
        }
    }
}

/**
 * isSystem is checked first, so a message that is both system and mine gets the system colour.
 */
fun chatMessageBubbleColor(isMine: Boolean, isSystem: Boolean): Color = when {
    isSystem -> Color(0xFF1B2034)
    isMine -> Color(0xFF452775)
    else -> Color(0xFF171D31)
}
