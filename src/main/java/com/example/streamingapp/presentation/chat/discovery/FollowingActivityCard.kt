/*
 * Renders one activity from the people a user follows as a card. The top row has the actor's
 * avatar, name and activity label, plus a relative time. The body is either a cinematic playlist
 * card or a context row with an optional quote, an expandable body and a button that opens the
 * destination. An inline reply editor closes the card when allowed. The destination is worked out
 * once and shared by every clickable part, so they all go through the same callbacks. Expansion
 * and overflow state are keyed to the activity so a reused card starts fresh.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.social.FollowingActivityItem
import com.example.streamingapp.domain.model.social.SocialPlaylistSummary
import com.example.streamingapp.presentation.chat.SocialActivityDestination
import com.example.streamingapp.presentation.components.CinematicPlaylistCard
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.components.PlaylistCardVariant
import com.example.streamingapp.presentation.editorial.editorialRelativeAge
import com.example.streamingapp.presentation.theme.LocalMovieBoxColors

/**
 * Callbacks receive uids and do no work here. onSavePlaylist is optional, and leaving it null
 * removes the save action from playlist cards. The reply inputs (isReplying, replyError, onReply,
 * replyAcknowledgement) are only passed on to FollowingReplyEditor.
 */
@Composable
fun FollowingActivityCard(
    activity: FollowingActivityItem,
    playlists: List<SocialPlaylistSummary>,
    isReplying: Boolean,
    replyError: String?,
    onReply: (String, String) -> Unit,
    onProfile: (String) -> Unit,
    onPlaylist: (String) -> Unit,
    onTitle: (String) -> Unit,
    onReview: (String) -> Unit,
    replyAcknowledgement: Long = 0L,
    onSavePlaylist: ((String) -> Unit)? = null
) {
    val colors = LocalMovieBoxColors.current
    // It is computed on every recomposition. A null destination makes the context row not
    // clickable and hides the open button at the end of the card.
    val destination = activity.feedDestination()
    // Opens whatever the activity points at; does nothing when there is no destination.
    val openContext = {
        when (destination) {
            is SocialActivityDestination.Review -> onReview(destination.uid)
            is SocialActivityDestination.Playlist -> onPlaylist(destination.uid)
            is SocialActivityDestination.Title -> onTitle(destination.uid)
            // Listing null makes the when cover every case of the nullable destination, as the
            // lambda's last expression requires. A new destination type must be added here and in
            // the button label below, which has no else branch.
            null -> Unit
        }
    }
    // A non-null card switches the whole middle section to the playlist layout. That skips the
    // context row, the quote, the body text and the open button, but the reply editor still shows.
    val playlistCard = activity.playlistFeedCard(playlists)
    // rememberSaveable keeps expansion across configuration changes. Keying it to activityUid
    // resets it to collapsed when the same slot shows a different activity.
    var expanded by rememberSaveable(activity.activityUid) { mutableStateOf(false) }
    // It is not saved because it is measured again from text layout. Keying on body as well means
    // an edited body starts from false until its new layout reports overflow.
    var overflows by remember(activity.activityUid, activity.body) { mutableStateOf(false) }

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("following-event-${activity.activityUid}"),
        shape = RoundedCornerShape(18.dp),
        color = colors.surface
    ) {
        Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(
                Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // weight(1f) makes the profile area take the leftover width, so the time text
                // stays at the end. heightIn keeps the tap area at least 48dp tall.
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = 48.dp)
                        .clickable { onProfile(activity.actor.userUid) },
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    MovieBoxImage(
                        activity.actor.userUid,
                        "تصویر ${activity.actor.displayName}",
                        Modifier
                            .size(44.dp)
                            .clip(CircleShape),
                        remoteUrl = activity.actor.avatarUrl
                    )
                    Column(Modifier
                        .weight(1f), verticalArrangement = Arrangement.Top) {
                        Text(
                            activity.actor.displayName,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.bodyMedium,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        Text(
                            activity.type.activityLabel(),
                            style = MaterialTheme.typography.labelSmall,
                            color = colors.onSurfaceVariant
                        )
                    }
                }
                // The time shows only when occurredAt is present and not blank. It is capped at
                // 92dp and two lines so a long relative string cannot squeeze the profile area.
                activity.occurredAt?.takeIf { it.isNotBlank() }?.let {
                    Text(
                        editorialRelativeAge(it),
                        modifier = Modifier.widthIn(max = 92.dp),
                        style = MaterialTheme.typography.labelSmall,
                        color = colors.onSurfaceVariant,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }

            if (playlistCard != null) {
                // Save and owner actions need a matching summary whose visibility is exactly
                // "PUBLIC". For example, if the card uid is p1 but p1 is listed as PRIVATE or not
                // listed at all, playlist is null and both callbacks below are passed as null.
                val playlist = playlists.firstOrNull {
                    it.playlistUid == playlistCard.uid && it.visibility == "PUBLIC"
                }
                CinematicPlaylistCard(
                    data = playlistCard,
                    variant = PlaylistCardVariant.SOCIAL,
                    onOpen = openContext,
                    onSave = playlist?.let { card -> onSavePlaylist?.let { { it(card.playlistUid) } } },
                    onOwner = playlist?.takeIf { it.ownerProfileIsPublic }?.ownerUserUid?.let { { onProfile(it) } }
                )
            } else {
                // There is no row at all when context is null. The clickable modifier is added
                // only when there is a destination, so rows with nothing to open neither take taps
                // nor show a ripple.
                activity.context?.let { context ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(colors.surfaceElevated)
                            .then(
                                if (destination != null) Modifier.clickable(onClick = openContext) else Modifier
                            )
                            .padding(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // Only the first poster is drawn. When posters is empty, the row holds
                        // just the text column.
                        context.posters.firstOrNull()?.let { poster ->
                            MovieBoxImage(
                                poster.titleUid,
                                "پوستر ${context.title}",
                                Modifier
                                    .width(60.dp)
                                    .height(90.dp)
                                    .clip(RoundedCornerShape(8.dp)),
                                remoteUrl = poster.posterUrl
                            )
                        }
                        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(5.dp)) {
                            Text(
                                context.title,
                                fontWeight = FontWeight.Bold,
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis
                            )
                            Text(
                                context.label,
                                style = MaterialTheme.typography.labelSmall,
                                color = colors.onSurfaceVariant
                            )
                            // The extra accent line appears only for the exact type
                            // "TITLE_COMPLETED".
                            if (activity.type == "TITLE_COMPLETED") {
                                Text(
                                    "تماشا به پایان رسید",
                                    style = MaterialTheme.typography.labelSmall,
                                    color = colors.socialAccent
                                )
                            }
                        }
                    }
                }

                // The quote block also depends on context, but not on the row above. It shows only
                // for a non-blank quotedBody. The accent bar is a fixed 40dp tall whatever the
                // quote's length.
                activity.context?.quotedBody?.takeIf { it.isNotBlank() }?.let { quotedBody ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(colors.surfaceElevated, RoundedCornerShape(10.dp))
                            .padding(9.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Box(
                            Modifier
                                .width(3.dp)
                                .height(40.dp)
                                .background(colors.socialAccent, RoundedCornerShape(2.dp))
                        )
                        Column(Modifier.padding(start = 8.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                            // The line naming who was replied to is left out when
                            // repliedToDisplayName is null.
                            activity.context?.repliedToDisplayName?.let {
                                Text(
                                    "پاسخ به $it",
                                    style = MaterialTheme.typography.labelSmall,
                                    color = colors.socialAccent
                                )
                            }
                            Text(
                                quotedBody,
                                style = MaterialTheme.typography.bodySmall,
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                    }
                }

                // A missing or blank body skips both the text and its toggle. While collapsed, the
                // text is limited to 3 lines. onTextLayout updates overflows only while collapsed,
                // because an expanded layout never overflows and would wrongly clear the flag.
                activity.body?.takeIf { it.isNotBlank() }?.let { body ->
                    Text(
                        text = body,
                        style = MaterialTheme.typography.bodyMedium,
                        maxLines = if (expanded) Int.MAX_VALUE else 3,
                        overflow = TextOverflow.Ellipsis,
                        onTextLayout = { layout -> if (!expanded) overflows = layout.hasVisualOverflow }
                    )
                    // For example, a five-line body reports hasVisualOverflow while collapsed, so
                    // the toggle appears. Tapping it sets expanded, and the toggle stays because
                    // expanded is true. Tapping again collapses the text. A two-line body never
                    // overflows, so it gets no toggle.
                    if (overflows || expanded) {
                        TextButton(onClick = { expanded = !expanded }) {
                            Text(if (expanded) "بستن متن" else "بیشتر")
                        }
                    }
                }

                // The open button exists only when there is a destination. It is aligned to the
                // column's end with a 48dp minimum touch height.
                destination?.let {
                    TextButton(
                        onClick = openContext,
                        modifier = Modifier.align(Alignment.End).heightIn(min = 48.dp)
                    ) {
                        // The label is chosen by destination type. The when has no else or null
                        // branch because it runs inside let on a non-null destination.
                        Text(
                            when (it) {
                                is SocialActivityDestination.Playlist -> "مشاهده\u0654 پلی\u200cلیست"
                                is SocialActivityDestination.Review -> "مشاهده\u0654 نقد"
                                is SocialActivityDestination.Title -> "مشاهده\u0654 عنوان"
                            }
                        )
                    }
                }
            }
            // It sits outside the playlist/else split, so both layouts can show the editor, and
            // canReplyInline decides whether it appears. The editor gets activityUid together with
            // onReply and the reply state, so it can act for this activity.
            if (activity.canReplyInline()) FollowingReplyEditor(
                activity.activityUid,
                isReplying,
                replyError,
                onReply,
                replyAcknowledgement
            )
        }
    }
}
