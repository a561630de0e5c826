/*
 * Forwards a watch-session message's publicUid and reply body to the view model and returns its
 * Boolean result unchanged.
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.domain.model.social.WatchSessionMessage

private suspend fun replyDuringPlayback(
    viewModel: ChatConversationViewModel,
    message: WatchSessionMessage,
    body: String
): Boolean =
    viewModel.replyDuringPlayback(message.publicUid, body)
