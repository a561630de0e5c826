/*
 * Forwards a watch-session message's publicUid to the view model's readDuringPlayback and returns
 * its Boolean result unchanged.
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.domain.model.social.WatchSessionMessage

private suspend fun readDuringPlayback(
    viewModel: ChatConversationViewModel,
    message: WatchSessionMessage
): Boolean =
    viewModel.readDuringPlayback(message.publicUid)
