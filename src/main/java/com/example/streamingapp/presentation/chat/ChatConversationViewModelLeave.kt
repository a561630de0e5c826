/*
 * Attempts to discard an empty direct chat, ignores any failure from that attempt, and then always
 * runs the completion callback.
 */
package com.example.streamingapp.presentation.chat

/** Best-effort discard of an empty direct chat, then runs [onComplete] whatever the outcome. */
internal suspend fun ChatConversationViewModel.discardEmptyChatThenComplete(onComplete: () -> Unit) {
    runCatching { repository.discardDirectChatIfEmpty(chatPublicUid) }
    onComplete()
}
