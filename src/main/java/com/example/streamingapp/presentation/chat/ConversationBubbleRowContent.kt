/*
 * Places one message in a rounded Card inside the caller's Row and draws its content through
 * ConversationBubbleCardContent. The card's width is capped, its window bounds are reported, and
 * it reacts to taps. The RowScope is passed in so the weight modifier can be built outside the
 * Row's lambda.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.roundToIntRect

import com.example.streamingapp.domain.model.chat.ChatMessage
import com.example.streamingapp.domain.model.social.SocialPlaylistSummary

/**
 * thisRow must be the scope of the Row that actually holds this card, because a weight only takes
 * effect in that parent.
 */
internal class ConversationBubbleRowContent(
    private val thisRow: RowScope,
    private val bubbleWidth: Dp,
    private val message: ChatMessage,
    private val trackBounds: (String, IntRect) -> Unit,
    private val onSelect: (ChatMessage) -> Unit,
    private val palette: ChatBubblePalette,
    private val mediaCard: Boolean,
    private val showSenderName: Boolean,
    private val onOpenProfile: (String) -> Unit,
    private val playlistPreview: SocialPlaylistSummary?,
    private val onOpenPlaylist: (String) -> Unit,
    private val postsEnabled: Boolean
) {
    @Composable
    operator fun invoke() {
    // With weight(1f, false) the bubble can take leftover row space but is not forced to fill it.
    // It stays as narrow as its content and never grows past bubbleWidth.
    val bubbleModifier = with(thisRow) { Modifier.weight(1f, false) }
        .widthIn(max = bubbleWidth)
        .testTag("chat_bubble_${message.publicUid}")
        .onGloballyPositioned { trackBounds(message.publicUid, it.boundsInWindow().roundToIntRect()) }
        .clickable { onSelect(message) }

    Card(
        modifier = bubbleModifier,
        // The sharp corner sits on the sender's side
        shape = RoundedCornerShape(
            topStart = 12.dp,
            topEnd = 12.dp,
            bottomStart = if (message.isMine) 3.dp else 12.dp,
            bottomEnd = if (message.isMine) 12.dp else 3.dp
        ),
        colors = CardDefaults.cardColors(containerColor = palette.background, contentColor = palette.text)
    ) {
        // A new content object is built and invoked on every recomposition, and the same onSelect
        // serves both the bubble tap and the shared-card tap.
        ConversationBubbleCardContent(mediaCard, message, showSenderName, palette, onOpenProfile, onSelect, playlistPreview, onOpenPlaylist, postsEnabled)()
    }
    }
}
