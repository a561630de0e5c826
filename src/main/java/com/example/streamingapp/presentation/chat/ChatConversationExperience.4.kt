/*
 * Keeps a chat message list anchored while older pages load at its top. A scroll watcher asks for
 * history when the user scrolls near the first rows. A second watcher keeps recording the topmost
 * visible message while that load runs. When loading ends, the list jumps back to that message and
 * its pixel offset. Below the list sit a recording timer and either the composer or a notice
 * saying why sending is off.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.chat.ChatDetails
import com.example.streamingapp.domain.model.chat.ChatMessage
import com.example.streamingapp.domain.model.social.SocialPlaylistSummary
import com.example.streamingapp.presentation.theme.LocalMovieBoxColors

/*
 * Part of the chat conversation screen: the thread panel with its message list,
 * history loading, day grouping, voice recording timer and composer.
 */
@Composable
private fun ChatThreadPanel(
    details: ChatDetails,
    draftText: String,
    isRecording: Boolean,
    recordingDurationMs: Long,
    replyingTo: ChatMessage?,
    editingMessage: ChatMessage?,
    messageListState: LazyListState,
    onDraftChange: (String) -> Unit,
    onSendText: () -> Unit,
    onSendVoice: () -> Unit,
    onStartRecording: () -> Unit,
    onStopRecording: () -> Unit,
    canSendVoice: () -> Boolean,
    canRecordVoice: () -> Boolean,
    onCancelRecording: () -> Unit,
    onSendRecording: () -> Unit,
    onMessageLongPress: (String) -> Unit,
    onMessageSelected: (ChatMessage) -> Unit,
    modifier: Modifier = Modifier,
    playlists: Map<String, SocialPlaylistSummary> = emptyMap(),
    onPlaylistOpen: (String) -> Unit = {},
    isLoadingOlderMessages: Boolean = false,
    olderMessagesError: String? = null,
    onLoadOlderMessages: () -> Unit = {},
    onDismissEdit: () -> Unit = {},
    topPadding: Dp = 8.dp,
) {
    // True only when a cursor exists, no load is running and no error is showing; wrapped in
    // updated state so the long-lived effects below read the current value.
    val canRequestHistory by rememberUpdatedState(
        details.messageCursor != null && !isLoadingOlderMessages && olderMessagesError == null,
    )
    // Read inside a snapshotFlow so that flow re-emits when loading starts or stops.
    val historyLoading by rememberUpdatedState(isLoadingOlderMessages)
    // Rebuilt on every recomposition; groupBy keeps day labels in the order they first appear in
    // the messages.
    val groupedMessages = details.messages.groupBy { message -> chatDayLabel(message.createdAt) }
    // Rebuilt only when a different messages list instance arrives.
    val renderedMessageKeys = remember(details.messages) {
        details.messages
            .mapTo(HashSet<String>()) { message -> message.publicUid }
    }
    // Lets anchors match only message rows, so date headers and the load row are skipped.
    val currentMessageKeys by rememberUpdatedState(renderedMessageKeys)
    // Holds the anchor message key and its pixel offset; reset to null whenever the list state
    // instance changes.
    var historyAnchor by remember(messageListState) { mutableStateOf<Pair<String, Int>?>(null) }

    // Topmost visible message row and its pixel offset, used to restore the position after older messages load.
    fun visibleMessageAnchor(): Pair<String, Int>? =
        messageListState.layoutInfo.visibleItemsInfo
            .firstNotNullOfOrNull { item ->
                (item.key as? String)
                    ?.takeIf { key -> key in currentMessageKeys }
                    ?.let { key -> key to item.offset }
            }

    // Saves the anchor before asking for more, so the position can be restored once the load ends.
    val requestHistoryAtTop: () -> Unit = {
        if (canRequestHistory && olderMessagesError == null) {
            historyAnchor = visibleMessageAnchor()
            onLoadOlderMessages()
        }
    }
    // The effect below calls this so it always runs the closure from the latest recomposition.
    val latestRequestHistoryAtTop by rememberUpdatedState(requestHistoryAtTop)

    // snapshotFlow emits only when the value changes, so a request fires when a scroll enters the
    // first rows. For example, it fires when the first visible index drops to 3 or lower, not once
    // per frame.
    LaunchedEffect(messageListState) {
        snapshotFlow {
            messageListState.isScrollInProgress &&
                messageListState.firstVisibleItemIndex <= ChatOlderMessagePrefetchBuffer
        }
            .collect { nearOlderMessages ->
                if (nearOlderMessages && canRequestHistory) {
                    latestRequestHistoryAtTop()
                }
            }
    }
    // While loading, keeps the anchor up to date as the user keeps scrolling. Null emissions after
    // loading are ignored, so the saved anchor survives until it is restored.
    LaunchedEffect(messageListState) {
        snapshotFlow {
            if (historyLoading) {
                visibleMessageAnchor()
            } else {
                null
            }
        }
            .collect { anchor ->
                if (anchor != null) {
                    historyAnchor = anchor
                }
            }
    }
    // Keys the restore effect, so it runs again when a new newest message arrives.
    val latestMessageKey = details.messages.firstOrNull()?.publicUid
    // Runs when loading toggles, the newest message changes or the error changes. It restores only
    // once loading is over.
    LaunchedEffect(isLoadingOlderMessages, latestMessageKey, olderMessagesError) {
        if (!isLoadingOlderMessages) {
            val anchor = historyAnchor
            // Clearing first makes each anchor restore at most once; a failed load throws the
            // anchor away without scrolling.
            historyAnchor = null
            if (anchor != null && olderMessagesError == null) {
                // Must list keys in the same order as the LazyColumn items, because the index is
                // passed to scrollToItem. With a cursor, days A(m1, m2) and B(m3), the list is:
                // load key, date-A, m1, m2, date-B, m3.
                val renderedItems = buildList {
                    if (details.messageCursor != null) {
                        add(OlderMessagesLoadKey)
                    }
                    groupedMessages.forEach { (label, dayMessages) ->
                        add("date-$label")
                        addAll(dayMessages.map { message -> message.publicUid })
                    }
                }
                // Example: an anchor of (m3, -40) gives index 5 and scrollOffset 40. Item offsets
                // go negative when a row is partly above the viewport, so the sign is flipped.
                val anchoredIndex = renderedItems.indexOf(anchor.first)
                // If the anchored message is no longer present, the list is left where it is.
                if (anchoredIndex >= 0) {
                    messageListState.scrollToItem(
                        index = anchoredIndex,
                        scrollOffset = -anchor.second,
                    )
                }
            }
        }
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Weight 1 gives the list all height the timer and composer leave, keeping them at the
        // bottom.
        LazyColumn(
            state = messageListState,
            modifier = Modifier
                .weight(1f)
                .testTag(ConversationMessagesTestTag),
            contentPadding = PaddingValues(top = topPadding, bottom = 8.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            messagesSection(
                details = details,
                isLoadingOlder = isLoadingOlderMessages,
                olderMessagesError = olderMessagesError,
                groupedMessages = groupedMessages,
                onRequestHistory = requestHistoryAtTop,
                onMessageLongPress = onMessageLongPress,
                onMessageSelected = onMessageSelected,
                playlists = playlists,
                onPlaylistOpen = onPlaylistOpen,
            )
        }

        // Shown only while recording, with the elapsed time formatted after the label.
        if (isRecording) {
            Text(
                text = "در حال ضبط... ${formatChatDuration(recordingDurationMs)}",
                color = MaterialTheme.colorScheme.error,
                modifier = Modifier
                    .padding(vertical = 6.dp)
                    .testTag("voice_recording_timer"),
            )
        }

        // Otherwise a notice replaces the composer.
        if (canComposeChat(details)) {
            UnifiedChatComposer(
                chatAllowsText(details),
                chatAllowsVoice(details),
                draftText,
                isRecording,
                onDraftChange,
                onSendText,
                onSendVoice,
                replyingTo,
                editingMessage,
                onStartRecording,
                onStopRecording,
                canSendVoice,
                canRecordVoice,
                onCancelRecording,
                onSendRecording,
                onDismissEdit,
            )
        } else {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = LocalMovieBoxColors.current.surfaceElevated,
                shape = RoundedCornerShape(14.dp),
            ) {
                Text(
                    text = when {
                        details.blocked -> "این گفتگو مسدود شده است"
                        details.chatBanned -> "ارسال پیام برای این حساب محدود شده است"
                        else -> "این گفتگو بسته شده است"
                    },
                    modifier = Modifier.padding(16.dp),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

private const val ConversationMessagesTestTag = "conversation_messages"

/**
 * Placed first in the rebuilt key list only when a message cursor exists.
 */
private const val OlderMessagesLoadKey = "older-messages"

/**
 * A scroll that reaches first visible index 0 to 3 counts as near the oldest loaded messages.
 */
private const val ChatOlderMessagePrefetchBuffer = 3
