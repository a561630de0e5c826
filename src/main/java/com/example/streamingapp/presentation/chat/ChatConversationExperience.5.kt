/*
 * Helpers for a chat message list: some record a scroll anchor, made of the first visible tracked
 * message and its pixel offset, and one builds the list rows. settleScrollAnchor reads the list
 * layout through visibleMessageAnchor, stores the pair in the shared messageFeedState, then calls
 * clearAnchor. messageListContent emits an optional older-messages row, then a sticky header and
 * keyed message rows for each date group.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.streamingapp.domain.model.chat.ChatDetails
import com.example.streamingapp.domain.model.chat.ChatMessage
import java.util.HashSet

 private fun messageAnchor(state: MutableState<Pair<String, Int>?>): Pair<String, Int>? =
 state.value

 // First visible list item whose key is a tracked message key, paired with its scroll offset.
 private fun visibleMessageAnchor(
 listState: LazyListState,
 pendingMessageDeletionKeys: State<HashSet<String>>,
 ): Pair<String, Int>? {
 // Items are scanned in visible order, so the topmost match wins; null comes back when nothing
 // visible matches.
 val visibleItem = listState.layoutInfo.visibleItemsInfo.firstOrNull { item ->
 item.key in pendingMessageKeys(pendingMessageDeletionKeys)
 }
 return visibleItem?.let { it.key as String to it.offset }
 }

 // Remembers where the list currently sits before the callback changes its content.
 private fun settleScrollAnchor(
 anchor: String?,
 clearAnchor: () -> Unit,
 showJumpButton: State<Boolean>,
 listState: LazyListState,
 pendingMessageDeletionKeys: State<HashSet<String>>,
 messageFeedState: MutableState<Pair<String, Int>?>,
 ) {
 // Nothing is recorded unless the jump button is showing or an anchor is already set.
 if (showJumpButton.value || anchor != null) {
 // The pair is stored before clearAnchor runs, so the caller never sees a cleared anchor without a
 // replacement position.
 setMessageAnchor(messageFeedState, visibleMessageAnchor(listState, pendingMessageDeletionKeys))
 clearAnchor()
 }
 }

 /**
  * The opt-in is needed because stickyHeader is an experimental Compose foundation API.
  */
 @OptIn(ExperimentalFoundationApi::class)
 private fun LazyListScope.messageListContent(
 details: ChatDetails,
 canLoadOlderMessages: Boolean,
 loadOlderMessagesError: String?,
 messagesByDate: Map<String, List<ChatMessage>>,
 retryOlderMessages: () -> Unit,
 showFullScreenImage: (ChatMessage) -> Unit,
 requestMessageQuote: (ChatMessage) -> Unit,
 pendingMessageDeletions: Map<String, Boolean>,
 onStartDeleteMessage: (ChatMessage) -> Unit,
 ) {
 // The older-messages row appears when a cursor exists, loading is possible or an error is
 // pending, so a retry stays reachable.
 if (details.messageCursor != null || canLoadOlderMessages || loadOlderMessagesError != null) {
 item("older-messages") {
 OlderMessagesContent(
 canLoadOlderMessages = canLoadOlderMessages,
 loadOlderMessagesError = loadOlderMessagesError,
 onRetryError = retryOlderMessages,
 )
 }
 }

 messagesByDate.forEach { entry ->
 val dateGroup = entry.key
 val groupMessages = entry.value
 stickyHeader(key = "date-$dateGroup") {
 DateHeaderContent(dateGroup)
 }

 // Rows are keyed by publicUid, the same keys the anchor lookup compares, and isDeleting is false
 // for messages missing from the map.
 items(
 items = groupMessages,
 key = { it.publicUid },
 ) { message ->
 ChatMessageRow(
 item = message,
 details = details,
 onImageClick = showFullScreenImage,
 requestMessageQuote = requestMessageQuote,
 isDeleting = pendingMessageDeletions[message.publicUid] == true,
 onDeleteMessage = onStartDeleteMessage,
 )
 }
 }
 }
