/*
 * Draws the inside of one chat bubble from its constructor arguments. Top to bottom, it shows an
 * optional tappable sender name, an optional quoted reply, exactly one body, and for ordinary
 * bubbles a time and delivery row. The body is chosen in order: a shared-content card, a voice
 * bubble, a playlist card with an optional caption, or plain text. Taps go back to the caller
 * through onOpenProfile (sender publicUid), onSelect (the whole message) and onOpenPlaylist
 * (playlist uid).
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.chat.ChatMessage
import com.example.streamingapp.domain.model.chat.ChatMessageType
import com.example.streamingapp.domain.model.social.SocialPlaylistSummary
import com.example.streamingapp.presentation.chat.discovery.socialPlaylistCardData
import com.example.streamingapp.presentation.components.CinematicPlaylistCard
import com.example.streamingapp.presentation.components.PlaylistCardVariant

internal class ConversationBubbleCardContent(
    private val mediaCard: Boolean,
    private val message: ChatMessage,
    private val showSenderName: Boolean,
    private val palette: ChatBubblePalette,
    private val onOpenProfile: (String) -> Unit,
    private val onSelect: (ChatMessage) -> Unit,
    private val playlistPreview: SocialPlaylistSummary?,
    private val onOpenPlaylist: (String) -> Unit,
    private val postsEnabled: Boolean
) {
    @Composable
    operator fun invoke() {
        // Ordinary bubbles get 10dp by 6dp of inner padding. When mediaCard is true the padding
        // drops to zero, so the content reaches the card edges.
        Column(
            modifier = Modifier.padding(horizontal = if (mediaCard) 0.dp else 10.dp, vertical = if (mediaCard) 0.dp else 6.dp)
        ) {
            // The name shows only on other people's messages, only when the caller asks for it,
            // and only when a sender object exists. Tapping it opens that sender's profile by
            // publicUid.
            if (!message.isMine && showSenderName && message.sender != null) {
                Text(
                    text = message.sender.displayName,
                    style = MaterialTheme.typography.labelMedium,
                    color = palette.accent,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier
                        .testTag("chat_sender_${message.publicUid}")
                        .clickable { onOpenProfile(message.sender.publicUid) }
                        .padding(bottom = 4.dp)
                )
            }
            message.replyTo?.let { reply ->
                Surface(
                    color = palette.replyBackground,
                    shape = RoundedCornerShape(5.dp),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 5.dp)
                        .testTag("chat_reply_preview_${message.publicUid}")
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // A thin accent bar, 2dp wide and 34dp tall, marks the quoted block.
                        Box(Modifier.width(2.dp).height(34.dp).background(palette.accent, RoundedCornerShape(2.dp)))
                        Spacer(Modifier.width(7.dp))
                        // The sender name and the preview sit on two lines, with a fixed fallback
                        // label when the name is null. A long preview is cut to two lines in total
                        // with an ellipsis, so a long name can push the preview out.
                        Text(
                            text = "${reply.senderDisplayName ?: "کاربر"}\n${reply.contentPreview}",
                            style = MaterialTheme.typography.labelSmall,
                            color = palette.text.copy(alpha = 0.82f),
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }

            // Branch order matters. Shared content wins over the message type, so a voice or text
            // message that carries sharedContent still shows only the shared card.
            if (message.sharedContent != null) {
                // Only the part before " • " is kept, so a label "A • B" becomes "A". If the
                // separator is missing, substringBefore returns the whole string.
                ConversationSharedCard(
                    content = message.sharedContent,
                    mine = message.isMine,
                    timeLabel = tehranMessageTime(message.createdAt).substringBefore(" • "),
                    readByPeer = message.isReadByPeer,
                    onClick = { onSelect(message) }
                )
            } else if (message.type == ChatMessageType.VOICE) {
                VoiceMessageBubble(message, palette)
            } else if (message.type == ChatMessageType.TEXT && playlistPreview != null && playlistPreview.visibility == "PUBLIC" && chatPlaylistUid(message.content) == playlistPreview.playlistUid) {
                // The text is hidden when it is nothing but the generated playlist share link
                if (message.content.trim() != "${playlistPreview.title}\nmoviebox://playlist/${playlistPreview.playlistUid}" && message.content.trim() != "moviebox://playlist/${playlistPreview.playlistUid}") {
                    // The content is trimmed before the comparison, so surrounding whitespace or
                    // newlines do not stop the bare link (or title plus link) from being hidden.
                    Text(
                        text = message.content,
                        color = palette.text
                    )
                }
                // This card appears only for TEXT messages whose content yields, through
                // chatPlaylistUid, the same uid as a PUBLIC preview. A private preview or a uid
                // mismatch falls through to plain text.
                CinematicPlaylistCard(
                    data = playlistPreview.socialPlaylistCardData(),
                    variant = PlaylistCardVariant.SOCIAL,
                    onClick = { onOpenPlaylist(playlistPreview.playlistUid) },
                    modifier = Modifier.fillMaxWidth()
                )
            } else {
                // This fallback covers every remaining type, and also text whose playlist preview
                // is missing, not public or for a different uid.
                Text(
                    text = message.content,
                    color = palette.text
                )
            }

            // The footer is left out for media cards. The shared-card branch passes its own time
            // label and read state to ConversationSharedCard.
            if (!mediaCard) {
                // Left-to-right is forced here so the time always comes before the tick, even in a
                // right-to-left layout.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                    Row(
                        modifier = Modifier.align(Alignment.End),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(2.dp)
                    ) {
                    Text(
                        text = remember(message.createdAt) {
                            tehranMessageTime(message.createdAt)
                                .substringBefore(" • ")
                        },
                        color = palette.time,
                        style = MaterialTheme.typography.labelSmall
                    )
                    // Ticks show only on your own messages. A double tick in the accent colour
                    // means the peer has read it; a single tick in the time colour means sent.
                    if (message.isMine) {
                        Icon(
                            imageVector = if (message.isReadByPeer) Icons.Default.DoneAll else Icons.Default.Done,
                            contentDescription = if (message.isReadByPeer) "seen" else "sent",
                            tint = if (message.isReadByPeer) palette.accent else palette.time,
                            modifier = Modifier.size(14.dp)
                        )
                    }
                }
                }
            }
        }
    }
}
