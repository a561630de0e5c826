/*
 * Renders the chat share UI: a send sheet, recipient rows, a shared-content preview card and a
 * stroked send icon. Every recipient row reports its choices through one callback that takes an
 * action string, so the caller holds the selection and follow state and feeds it back as
 * parameters. SharedContentCard first adapts the preview with forPresentation, using the
 * posts/reels flag from LocalChatAccessPolicy, and then hands it to a body that draws it. The body
 * reads LocalChatShareEnvironment to open the item, so an ancestor must provide that local for
 * cards to respond to taps.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.PersonAddAlt
import androidx.compose.material.icons.outlined.RadioButtonUnchecked
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconToggleButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.streamingapp.data.chat.ShareRecipient
import com.example.streamingapp.data.chat.forPresentation
import com.example.streamingapp.data.editorial.PlaylistCoverLocation
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.details.PlaylistPresentationHero
import com.example.streamingapp.presentation.details.playlistDetailVariant
import com.example.streamingapp.presentation.theme.toPersianDigits
import kotlin.math.roundToInt

/**
 * The default is null, so cards shown outside a provider still render but cannot be tapped. A
 * static local invalidates the whole provided subtree when its value changes, rather than only the
 * places that read it.
 */
internal val LocalChatShareEnvironment = staticCompositionLocalOf<ChatShareEnvironment?> { null }

/** Chat-local send sheet; it dismisses itself as soon as it is shown for a subject. */
@Composable
internal fun ChatSendSheet(
    subject: ChatShareSubject,
    onDismiss: () -> Unit,
    onAction: (String) -> Unit = {}
) { LaunchedEffect(subject) { onDismiss() } }

/**
 * Emits one of "select", "follow", "cancel" or "request" through action. The row never flips
 * selected itself, so the caller must update it after "select". While enabled is false, every
 * control in the row is disabled.
 */
@Composable
internal fun SendRecipientRow(
    person: ShareRecipient,
    enabled: Boolean,
    selected: Boolean = false,
    action: (String) -> Unit
) {
    // Recipient rows read avatar → identity → action from left to right.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        // Stacking the row above a divider ends each recipient with a separator line.
        Column {
    // Only sendable recipients make the whole row a checkbox-role toggle; tapping anywhere on it
    // emits the same "select" as the trailing toggle button.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(
                if (person.canSend) Modifier.toggleable(
                    value = selected,
                    enabled = enabled,
                    role = Role.Checkbox,
                    onValueChange = { action("select") }
                ) else Modifier
            )
            .heightIn(min = 77.dp)
            .padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // The 2dp padding sits between the 1dp gradient ring and the clip, so the photo is inset
        // inside the ring instead of covering it.
        MovieBoxImage(
            "send-avatar-${person.userUid}", person.displayName,
            Modifier.size(49.dp).border(1.dp, Brush.linearGradient(listOf(Color(0xFFDA35E8), Color(0xFF6835D8))), CircleShape).padding(2.dp).clip(CircleShape),
            remoteUrl = person.avatarUrl
        )
        // The weight gives this column all width left between avatar and action, so a long name
        // ellipsizes instead of pushing the action off the row.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(person.displayName, fontWeight = FontWeight.SemiBold, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // A blank label hides the whole status line, dot included.
            if (person.lastSeenLabel.isNotBlank()) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                    // Only an exact match with this literal turns the dot green; any other label,
                    // even with extra spaces, gets the gray dot.
                    val online = person.lastSeenLabel == "آنلاین"
                    // toPersianDigits is applied only to the displayed text; the online check
                    // above still compares the raw label.
                    Text(person.lastSeenLabel.toPersianDigits(), color = Color(0xFF8A89A8), fontSize = 11.sp, maxLines = 1)
                    Box(Modifier.size(6.dp).clip(CircleShape).background(if (online) Color(0xFF17BD83) else Color(0xFF6F7192)))
                }
            }
        }
        // For recipients who cannot be sent to, the action area is clipped to a circle and
        // outlined in translucent purple.
        Row(
            modifier = if (person.canSend) Modifier else Modifier.clip(CircleShape).border(1.dp, SendPurple.copy(alpha = 0.7f), CircleShape),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // This is independent of the chain below, so a recipient who is not followed can show
            // follow next to a request action, for example follow then request when canRequest is
            // true.
            if (!person.canSend && !person.following) SendAction("فالو", Icons.Outlined.PersonAddAlt, false, enabled) { action("follow") }
            // Precedence is canSend, then requestState "sent", then "received", then canRequest;
            // if none match, only the follow action, or nothing, appears.
            if (person.canSend) {
                IconToggleButton(selected, { action("select") }, enabled = enabled) {
                    Icon(if (selected) Icons.Outlined.CheckCircle else Icons.Outlined.RadioButtonUnchecked, contentDescription = if (selected) "انتخاب شده" else "انتخاب گیرنده", Modifier.size(27.dp), tint = SendPurple)
                }
            } else if (person.requestState == "sent") {
                SendAction("لغو درخواست", Icons.Outlined.Close, false, enabled) { action("cancel") }
            } else if (person.requestState == "received") {
                // The received state is always shown disabled with an empty handler, whatever
                // enabled is.
                SendAction("در انتظار تأیید", Icons.Outlined.ChatBubbleOutline, false, false) { }
            } else if (person.canRequest) {
                SendAction("درخواست", Icons.Outlined.ChatBubbleOutline, true, enabled) { action("request") }
            }
        }
    }
    HorizontalDivider(color = Color(0xFF1B2332))
        }
    }
}

/**
 * A filled action gets a gradient background with white content; otherwise the content is purple
 * on no background. The icon has no content description because the label carries the meaning.
 */
@Composable
private fun SendAction(label: String, icon: ImageVector, filled: Boolean, enabled: Boolean, onClick: () -> Unit) {
    // The background comes before clickable in the chain, so the click ripple draws over the
    // gradient; the 43dp minimum height keeps a usable touch target.
    Row(
        Modifier.then(if (filled) Modifier.background(Brush.horizontalGradient(listOf(Color(0xFF541481), Color(0xFF7600DB)))) else Modifier)
            .clickable(enabled = enabled, onClick = onClick).heightIn(min = 43.dp).padding(horizontal = 10.dp),
        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        Icon(icon, null, Modifier.size(18.dp), tint = if (filled) Color.White else SendPurple)
        Text(label, color = if (filled) Color.White else SendPurple, fontSize = 11.sp)
    }
}

/**
 * remember is keyed on both the preview and the flag, so forPresentation reruns only when either
 * one changes.
 */
@Composable
fun SharedContentCard(preview: com.example.streamingapp.domain.model.chat.SharedContentPreview, modifier: Modifier = Modifier) {
    val accessPolicy = LocalChatAccessPolicy.current
    val renderedPreview = remember(preview, accessPolicy.postsReelsEnabled) {
        preview.forPresentation(accessPolicy.postsReelsEnabled)
    }
    SharedContentCardBody(renderedPreview, modifier)
}

@Composable
private fun SharedContentCardBody(
    preview: com.example.streamingapp.domain.model.chat.SharedContentPreview,
    modifier: Modifier
) {
    // Taps are enabled only for available previews inside a provided environment; they pass the
    // kind and uid to open, and a null open makes the tap do nothing.
    val environment = LocalChatShareEnvironment.current
    Column(
        modifier
            .clip(RoundedCornerShape(14.dp))
            .background(Color(0xFF161B2B))
            .clickable(enabled = preview.available && environment != null) {
                environment?.open?.invoke(preview.kind, preview.uid)
            }
    ) {
        // All three conditions must hold; a playlist preview that is unavailable or has no
        // playlist model falls to the generic poster and title layout.
        if (preview.available && preview.kind == "playlist" && preview.playlist != null) {
            val playlistModel = preview.playlist
            val playlistMetadata = playlistModel.editorialMetadata
            // Lay the hero out at the full width divided by the scale, then
            // scale it down from the top-start corner so it fits the card width.
            val renderedScale = 0.68f
            Box(
                Modifier
                    .fillMaxWidth()
                    .layout { measurable, constraints ->
                        val renderedWidth = (constraints.maxWidth / renderedScale).roundToInt()
                        // Example: a 340px-wide card measures the hero at 340 / 0.68 = 500px
                        // exactly, with unbounded height so it takes its natural height.
                        val placeable = measurable.measure(
                            constraints.copy(
                                minWidth = renderedWidth,
                                maxWidth = renderedWidth,
                                minHeight = 0,
                                maxHeight = Int.MAX_VALUE
                            )
                        )
                        // The reported height is scaled too, so a 600px-tall hero occupies 408px;
                        // the layer scales the drawing to match, and the top-left origin keeps the
                        // scaled content aligned at 0,0.
                        layout(constraints.maxWidth, (placeable.height * renderedScale).roundToInt()) {
                            placeable.placeWithLayer(0, 0) {
                                scaleX = renderedScale
                                scaleY = renderedScale
                                transformOrigin = TransformOrigin(0f, 0f)
                            }
                        }
                    },
                contentAlignment = Alignment.TopStart
            ) {
                // The variant depends on whether editorial metadata exists and on its
                // detailVariant; OTHER_CARD tells the hero which cover placement it is drawn for.
                PlaylistPresentationHero(
                    playlistModel,
                    playlistDetailVariant(
                        playlistMetadata != null,
                        playlistMetadata?.detailVariant
                    ),
                    PlaylistCoverLocation.OTHER_CARD
                )
            }
        } else {
            // Unavailable previews skip the poster but still show the title and author. Reels use
            // a 0.75 ratio, taller than wide, and all other kinds use 1.15, wider than tall.
            if (preview.available) {
                MovieBoxImage(
                    "shared-${preview.kind}-${preview.uid}",
                    preview.title,
                    Modifier.fillMaxWidth().aspectRatio(if (preview.kind == "reel") 0.75f else 1.15f),
                    remoteUrl = preview.posterUrl
                )
            }
            Text(
                preview.title,
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
                maxLines = 2,
                fontWeight = FontWeight.SemiBold,
                fontSize = 13.sp,
                overflow = TextOverflow.Ellipsis
            )
            // A blank author name adds no line and no bottom padding, so the title padding alone
            // ends the card.
            if (preview.authorName.isNotBlank()) {
                Text(
                    preview.authorName,
                    modifier = Modifier.padding(start = 10.dp, end = 10.dp, bottom = 9.dp),
                    color = Color(0xFFAFABC4),
                    fontSize = 11.sp
                )
            }
        }
    }
}

/**
 * Shared accent for outlined actions, the selection icon and the border around recipients who
 * cannot be sent to.
 */
private val SendPurple = Color(0xFFA243FF)

/**
 * Stroked paper-plane send icon.
 */
internal val CinemaSendIcon: ImageVector by lazy {
    // Built once, on first access. The first subpath closes the outline of the plane on a 24-unit
    // viewport, and the second strokes the fold from the point where it bends back to the nose.
    // The black stroke is only a base color, since Icon tinting replaces it.
    ImageVector.Builder(
        name = "CinemaSend",
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f
    ).addPath(
        pathData = PathBuilder().apply {
            moveTo(21.5f, 2.5f)
            lineTo(14.4f, 21.5f)
            lineTo(10.4f, 13.6f)
            lineTo(2.5f, 9.6f)
            close()
            moveTo(10.4f, 13.6f)
            lineTo(21.5f, 2.5f)
        }.nodes,
        stroke = SolidColor(Color.Black),
        strokeLineWidth = 1.65f,
        strokeLineCap = StrokeCap.Round,
        strokeLineJoin = StrokeJoin.Round,
        strokeLineMiter = 4f
    ).build()
}
