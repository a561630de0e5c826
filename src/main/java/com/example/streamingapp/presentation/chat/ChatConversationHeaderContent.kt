/*
 * Shows the conversation header only in the plain portrait layout. It routes the header's back,
 * secondary-back, leave and open-landscape actions to the view model and to the shared mode state.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.example.streamingapp.domain.model.chat.ChatDetails

@Composable
private fun ChatConversationHeaderContent(
    deviceLandscape: Boolean,
    details: ChatDetails,
    leaveChat: () -> Unit,
    viewModel: ChatConversationViewModel,
    landscapeChatMode: MutableState<Boolean>,
    playerFullScreenMode: MutableState<Boolean>,
) {
    // Landscape chat, a landscape device or a full-screen player each hide the header, so the
    // open-landscape action also removes the header on the next recomposition.
    if (!landscapeChatMode.value && !deviceLandscape && !playerFullScreenMode.value) {
        ChatConversationHeader(
            details = details,
            onLeaveClick = leaveChat,
            onBackClick = remember(viewModel) { OnBackReference(viewModel) },
            onSecondaryBackClick = remember(viewModel) { OnSecondaryBackReference(viewModel) },
            onOpenLandscapeClick = remember { { landscapeChatMode.value = true } },
        )
    }
}
