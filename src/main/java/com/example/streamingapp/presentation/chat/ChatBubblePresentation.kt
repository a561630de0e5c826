/*
 * Derives a chat bubble's colours from whether the message is the user's own, and builds the short
 * text shown for a quoted reply.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.ui.graphics.Color

import com.example.streamingapp.domain.model.chat.ChatMessageType
import com.example.streamingapp.domain.model.chat.ChatReplyPreview

/**
 * Both branches pass isDark = false and use the same text colour, so only background, secondary,
 * accent and reply tint differ between sides.
 */
fun telegramChatPalette(isMine: Boolean): ChatBubblePalette =
    if (isMine) {
        ChatBubblePalette(
            background = chatMessageBubbleColor(mine = true, isDark = false),
            text = Color(0xFFF8FAFC),
            secondary = Color(0xFFD8CBEA),
            accent = Color(0xFFC9B1FF),
            replyBackground = Color(0xFF553786),
        )
    } else {
        ChatBubblePalette(
            background = chatMessageBubbleColor(mine = false, isDark = false),
            text = Color(0xFFF8FAFC),
            secondary = Color(0xFFAAB6C9),
            accent = Color(0xFFA78BFA),
            replyBackground = Color(0xFF252C43),
        )
    }

fun chatReplyText(reply: ChatReplyPreview): String = reply.sharedTitle
    ?: when {
        reply.type == ChatMessageType.VOICE -> "پیام صوتی"
        chatPlaylistUid(reply.content) != null -> "پلی\u200Cلیست"
        else -> reply.content
    }
