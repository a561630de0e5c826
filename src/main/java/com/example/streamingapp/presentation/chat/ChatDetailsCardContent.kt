/*
 * Wraps a chat's details and identity in a CinematicCard with zero content padding and hands both,
 * unchanged, to ChatCardBody to draw.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.chat.ChatDetails
import com.example.streamingapp.presentation.theme.CinematicCard

@Composable
private fun ChatDetailsCard(
    details: ChatDetails,
    identity: ChatIdentity,
) {
    CinematicCard(
        contentPadding = 0.dp,
    ) {
        ChatCardBody(details = details, identity = identity)
    }
}
