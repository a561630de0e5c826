/*
 * Opens a chat's shared gallery by passing only its summary's publicUid to the uid-based
 * ChatSharedGallery overload.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.runtime.Composable

import com.example.streamingapp.domain.model.chat.ChatDetails

@Composable
private fun ChatSharedGallery(details: ChatDetails) {
    ChatSharedGallery(chatUid = details.summary.publicUid)
}
