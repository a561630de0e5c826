/*
 * Draws one chat message, either as a centered system notice or as a bubble aligned to the
 * sender's side. Theme palette, colors, the posts/reels policy and a bounds-tracking callback all
 * come from composition locals. The message's shared content is turned into a preview whose kind
 * and availability set the bubble's maximum width and the header shown above the text. Taps call
 * back with the message, the sender's public id or the playlist id, and every placed bubble
 * reports its window bounds under the message id.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.roundToIntRect
import com.example.streamingapp.data.chat.forPresentation
import com.example.streamingapp.domain.model.chat.ChatMessage
import com.example.streamingapp.domain.model.chat.ChatMessageType
import com.example.streamingapp.domain.model.social.SocialPlaylistSummary
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.theme.LocalMovieBoxColors

@Composable
fun ConversationMessageBubble(
  message: ChatMessage,
  showSenderName: Boolean,
  onOpenProfile: (String) -> Unit,
  onSelect: (ChatMessage) -> Unit,
  playlistPreview: SocialPlaylistSummary? = null,
  onOpenPlaylist: (String) -> Unit = {}
) {
  val palette = telegramChatPalette(message.isMine)
  val colors = LocalMovieBoxColors.current
  val postsReelsEnabled = LocalChatAccessPolicy.current.postsReelsEnabled
  val sharedContent = message.sharedContent
  // Keyed on the shared content and the policy flag, so the preview is rebuilt only when one of
  // them changes, not on every recomposition.
  val preview = remember(sharedContent, postsReelsEnabled) {
    message.sharedContent?.forPresentation(postsReelsEnabled)
  }
  // With no preview the kind is an empty string, so none of the kind checks below match and the
  // width falls to the default 300.dp.
  val kind = preview?.kind ?: ""
  // A media card needs an available preview whose kind is reel or post. An unavailable reel gets
  // the default width and no card header.
  val mediaCard = preview != null && preview.available && kind in setOf("reel", "post")
  // Only screenWidthDp is read from this configuration value.
  val density = LocalConfiguration.current
  // Worked widths: on a 400dp screen a media card gets 296dp and the user's own playlist share
  // 256dp. On a 500dp screen they would be 370dp and 320dp, capped to 320dp and 280dp.
  val bubbleWidth = if (mediaCard) {
    (density.screenWidthDp * 0.74f).dp.coerceAtMost(320.dp)
  } else if (kind == "playlist" && message.isMine) {
    (density.screenWidthDp * 0.64f).dp.coerceAtMost(280.dp)
  } else {
    // Playlists from others get a fixed 340.dp and every other message 300.dp, neither scaled to
    // the screen.
    if (kind == "playlist") 340.dp else 300.dp
  }
  // System messages return early, so they get no avatar, no tap handling and no bounds report.
  if (message.type == ChatMessageType.SYSTEM) {
    Box(
      modifier = Modifier.fillMaxWidth(),
      contentAlignment = Alignment.Center
    ) {
      Surface(
        shape = RoundedCornerShape(12.dp),
        color = colors.surfaceElevated
      ) {
        Text(
          text = message.content,
          modifier = Modifier.padding(
            horizontal = 12.dp,
            vertical = 6.dp
          ),
          color = colors.onSurfaceVariant,
          style = MaterialTheme.typography.labelSmall
        )
      }
    }
    return
  }
  // Called with the message id and the bubble's window rectangle, rounded to whole pixels, each
  // time the bubble is placed.
  val trackBounds = LocalMessageActionBounds.current
  // Forcing left-to-right here makes End and Start mean right and left whatever the ambient
  // direction, so the user's own messages sit on the right.
  CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
    Row(
      modifier = Modifier
        .fillMaxWidth()
        .clickable { onSelect(message) },
      horizontalArrangement = if (message.isMine) {
        Arrangement.End
      } else {
        Arrangement.Start
      },
      verticalAlignment = Alignment.Bottom
    ) {
      val sender = message.sender
      // The avatar appears only for other people's messages that carry a sender. Tapping it opens
      // that sender's profile.
      if (!message.isMine && sender != null) {
        MovieBoxImage(
          publicUid = sender.publicUid,
          label = "پروفایل ${sender.displayName}",
          modifier = Modifier
            .padding(end = 6.dp)
            .size(24.dp)
            .clip(CircleShape)
            .clickable {
              onOpenProfile(sender.publicUid)
            },
          url = sender.avatarUrl
        )
      }
      // Bubble content is laid out right-to-left inside the left-to-right row
      CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        // Built again from the same inputs as the remembered preview on each composition, so its
        // kind normally matches the one used for width and mediaCard.
        val sharedPreview = message.sharedContent?.forPresentation(postsReelsEnabled)
        // Bounds are read before clipping and padding in the modifier chain. The clip comes before
        // the background, so the fill takes the rounded shape. The 6dp corner differs between own
        // and others' messages.
        Column(
          modifier = Modifier
            .align(Alignment.Bottom)
            .widthIn(max = bubbleWidth)
            .onGloballyPositioned { coordinates ->
              trackBounds(message.id, coordinates.boundsInWindow().roundToIntRect())
            }
            .clip(RoundedCornerShape(topStart = 18.dp, topEnd = 18.dp, bottomStart = if (message.isMine) 18.dp else 6.dp, bottomEnd = if (message.isMine) 6.dp else 18.dp))
            .clickable { onSelect(message) }
            .background(palette.background)
            .padding(
              horizontal = 12.dp,
              vertical = 8.dp
            ),
          horizontalAlignment = if (message.isMine) {
            Alignment.End
          } else {
            Alignment.Start
          }
        ) {
          // The name row needs the caller's flag, a message from someone else and a known sender.
          if (showSenderName && !message.isMine && sender != null) {
            Text(
              text = sender.displayName,
              color = palette.content,
              fontWeight = FontWeight.SemiBold,
              style = MaterialTheme.typography.labelSmall,
              modifier = Modifier
                .padding(bottom = 3.dp)
                .clickable { onOpenProfile(sender.publicUid) }
            )
          }
          // The reel or post label needs mediaCard and a non-null preview. A playlist title needs
          // both a playlist kind and a caller-supplied summary; otherwise no header is drawn.
          if (mediaCard && sharedPreview != null) {
            Text(
              text = if (sharedPreview.kind == "reel") "ریل" else "پست",
              color = palette.content,
              style = MaterialTheme.typography.labelSmall,
              modifier = Modifier.padding(bottom = 5.dp)
            )
          } else if (sharedPreview?.kind == "playlist" && playlistPreview != null) {
            Text(
              text = playlistPreview.title,
              color = palette.content,
              fontWeight = FontWeight.SemiBold,
              style = MaterialTheme.typography.labelMedium,
              modifier = Modifier
                .padding(bottom = 5.dp)
                .clickable { onOpenPlaylist(playlistPreview.id) }
            )
          }
          // The message text is always drawn, below any header.
          Text(
            text = message.content,
            color = palette.content,
            style = MaterialTheme.typography.bodyMedium
          )
        }
      }
    }
  }
}
