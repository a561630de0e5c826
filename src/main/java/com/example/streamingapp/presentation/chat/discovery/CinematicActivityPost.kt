/*
 * Renders one following-feed activity as a card with an actor header, body text, an optional
 * quoted body, a link to the title or playlist, a like/comment/delete row, the thread replies, the
 * locally added replies and an inline reply composer. Server-backed values such as follow, like
 * and reply progress come in as parameters, and every action goes out through callbacks, so the
 * card only holds UI state. The composer closes after a send only once the caller appends the new
 * reply to localReplies, because the card compares that list's size against the size it recorded
 * at submit time. ActivityLike works out the liked state and count from an item's reaction and
 * hands drawing to ActivityEngagement, which draws an icon with an optional count.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.streamingapp.domain.model.social.FollowingActivityItem
import com.example.streamingapp.presentation.chat.RelationshipRemovalConfirmation
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.components.CinemaCommentIcon
import com.example.streamingapp.presentation.editorial.editorialRelativeAge

private val postPurple = Color(0xFFB86DF7)

/**
 * Public set that controls whether the delete button shows, for the main post and for each thread
 * reply. onDelete must also be non-null and the actor must be the current user. PLAYLIST_PUBLISHED
 * and PLAYLIST_CREATOR_POST can be replied to but are not in this set, so they never get a delete
 * button.
 */
val deletableActivityTypes = setOf(
    "REVIEW_CREATED",
    "REVIEW_REPLY_CREATED",
    "PLAYLIST_COMMENT_CREATED",
    "PLAYLIST_COMMENT_REPLY",
    "PLAYLIST_CREATOR_POST_COMMENT",
)

/**
 * Liking and deleting only turn on when onLike and onDelete are passed. While a reply is in
 * flight, replying disables the composer and replyError is shown under it; both are owned by the
 * caller.
 */
@Composable
fun CinematicActivityPost(
    event: FollowingActivityItem,
    onProfile: (String) -> Unit,
    onPlaylist: (String) -> Unit,
    onTitle: (String) -> Unit,
    onFollow: () -> Unit,
    showFollow: Boolean,
    following: Boolean,
    followBusy: Boolean,
    onReply: (FollowingActivityItem, String) -> Unit,
    replying: Boolean,
    replyError: String?,
    localReplies: List<String>,
    threadReplies: List<FollowingActivityItem> = emptyList(),
    onDelete: ((FollowingActivityItem) -> Unit)? = null,
    currentUserUid: String? = null,
    canReply: Boolean = true,
    onLike: ((FollowingActivityItem) -> Unit)? = null,
    reactingActivityUids: Set<String> = emptySet()
) {
    val context = event.context
    // The comment control toggles the composer only when this is true, which needs canReply, a
    // non-null context and one of the listed types. Otherwise the comment count is display-only.
    val replyable = canReply && context != null && event.type in setOf(
        "REVIEW_CREATED",
        "REVIEW_REPLY_CREATED",
        "PLAYLIST_PUBLISHED",
        "PLAYLIST_COMMENT_CREATED",
        "PLAYLIST_COMMENT_REPLY",
        "PLAYLIST_CREATOR_POST",
        "PLAYLIST_CREATOR_POST_COMMENT"
    )
    // These states are keyed on activityUid, so they reset when this composable is reused for a
    // different activity, for example inside a lazy list.
    var sheet by remember(event.activityUid) { mutableStateOf(false) }
    var text by remember(event.activityUid) { mutableStateOf("") }
    // A value of -1 means no send is pending; otherwise it holds localReplies.size as it was at
    // the moment of sending.
    var submittedCount by remember(event.activityUid) { mutableIntStateOf(-1) }
    // Once the submitted reply shows up locally, clear and close the composer.
    LaunchedEffect(localReplies.size) {
        // Example: localReplies holds 2 items and the user sends, so submittedCount becomes 2. The
        // caller appends and the size becomes 3; since 3 > 2 the draft clears and the composer
        // closes. If the send fails and the list never grows, the text stays for a retry. The
        // effect is keyed on size, so swapping in a list of the same size does not trigger it.
        if (submittedCount >= 0 && localReplies.size > submittedCount) {
            text = ""
            sheet = false
            submittedCount = -1
        }
    }
    var unfollowDialog by remember(event.actor.userUid) { mutableStateOf(false) }
    // The dialog is composed outside the card, and the same onFollow callback is passed to it, so
    // onFollow must act as a toggle that also unfollows.
    if (unfollowDialog) RelationshipRemovalConfirmation(event.actor.displayName, { unfollowDialog = false }, onFollow)

    Surface(
        modifier = Modifier.fillMaxWidth().testTag("activity-post-${event.activityUid}"),
        shape = RoundedCornerShape(12.dp),
        color = Color(0xFF111426),
        border = BorderStroke(0.75.dp, Color(0xFF73568E))
    ) {
        Column(
            Modifier
                .background(
                    Brush.linearGradient(
                        listOf(Color(0xFF1B1E33), Color(0xFF101324), Color(0xFF1A1A2C))
                    )
                )
                .padding(start = 10.dp, top = 5.dp, end = 12.dp, bottom = 8.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp)
        ) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                MovieBoxImage(
                    event.actor.userUid,
                    "پروفایل ${event.actor.displayName}",
                    Modifier.size(31.dp).clip(CircleShape).clickable { onProfile(event.actor.userUid) },
                    remoteUrl = event.actor.avatarUrl
                )
                // The name and time column takes the width left between the avatar and the follow
                // button, and it opens the profile just like the avatar does.
                Column(
                    Modifier
                        .weight(1f)
                        .clickable { onProfile(event.actor.userUid) }
                        .padding(horizontal = 9.dp)
                ) {
                    Text(
                        event.actor.displayName,
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleSmall,
                        fontSize = 13.sp
                    )
                    // The timestamp line is left out entirely when occurredAt is null.
                    event.occurredAt?.let {
                        Text(
                            editorialRelativeAge(it),
                            color = Color(0xFFB1B8CF),
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
                if (showFollow) {
                    // When already following, a click opens the confirmation dialog instead of
                    // calling onFollow directly. The button is disabled while followBusy to block
                    // repeated toggles.
                    OutlinedButton(
                        onClick = { if (following) unfollowDialog = true else onFollow() },
                        enabled = !followBusy,
                        shape = RoundedCornerShape(20.dp),
                        border = BorderStroke(
                            1.dp,
                            if (following) Color(0xFFFF637A) else postPurple
                        ),
                        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 2.dp)
                    ) {
                        Text(
                            if (following) "دنبال می‌کنید" else "دنبال کردن",
                            color = if (following) Color(0xFFFF637A) else postPurple,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
            }
            // A null or blank body falls back to activityLabel for the event type. The text is
            // right-aligned to suit right-to-left content.
            Text(
                event.body?.takeIf { it.isNotBlank() } ?: event.type.activityLabel(),
                color = Color.White,
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Right,
                modifier = Modifier.fillMaxWidth()
            )
            // The quoted body shows only when it is non-blank and the context has no titleUid.
            context?.quotedBody
                ?.takeIf { it.isNotBlank() && context.titleUid == null }
                ?.let {
                    Surface(
                        shape = RoundedCornerShape(12.dp),
                        color = Color(0xFF11182B)
                    ) {
                        Text(
                            it,
                            modifier = Modifier.padding(10.dp),
                            color = Color.White,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            if (context != null) {
                // A click goes to the title when titleUid is set and only falls back to the
                // playlist when titleUid is null; with neither set, the click does nothing. The
                // label follows titleUid, while the transparent background follows playlistUid
                // alone.
                Surface(
                    onClick = {
                        context.titleUid?.let(onTitle)
                            ?: context.playlistUid?.let(onPlaylist)
                    },
                    shape = RoundedCornerShape(16.dp),
                    color = if (context.playlistUid != null) Color.Transparent else Color(0xFF1A2037)
                ) {
                    Text(
                        if (context.titleUid != null) "مشاهده عنوان" else "مشاهده لیست پخش",
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                        color = Color.White,
                        style = MaterialTheme.typography.labelMedium
                    )
                }
            }
            // The server count is used when the context and its commentsCount are present.
            // Otherwise the rendered replies are counted: 2 thread replies plus 1 local reply
            // shows 3.
            val commentCount = context?.commentsCount ?: (threadReplies.size + localReplies.size)
            Row(
                Modifier.fillMaxWidth().padding(end = 9.dp),
                horizontalArrangement = Arrangement.spacedBy(9.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The weighted spacer pushes the action row to the end edge.
                Spacer(Modifier.weight(1f))
                // Liking is disabled while this activity's uid is in reactingActivityUids, which
                // blocks repeated reactions until the caller clears it.
                ActivityLike(
                    item = event,
                    onLike = onLike,
                    busy = event.activityUid in reactingActivityUids
                )
                VerticalDivider(
                    modifier = Modifier.height(10.dp),
                    color = Color(0xFF777393)
                )
                // Only the main post's comment control opens the composer. Reply rows show a
                // comment count with no click action.
                ActivityEngagement(
                    CinemaCommentIcon,
                    "نظر",
                    commentCount,
                    Color.White,
                    if (replyable) {
                        Modifier.clickable { sheet = !sheet }
                    } else Modifier
                )
                // Same delete rule as for thread replies below: a callback is given, the actor is
                // the current user, and the type is deletable.
                if (onDelete != null &&
                    event.actor.userUid == currentUserUid &&
                    event.type in deletableActivityTypes
                ) {
                    IconButton(onClick = { onDelete(event) }, modifier = Modifier.size(32.dp)) {
                        Icon(Icons.Outlined.Delete, contentDescription = "حذف", tint = Color(0xFFB1B8CF))
                    }
                }
            }
            // The divider appears only when at least one reply of either kind is rendered.
            if (threadReplies.isNotEmpty() || localReplies.isNotEmpty()) {
                HorizontalDivider(color = Color(0xFF4A5374))
            }
            // Each thread reply has its own like control, read-only comment count and delete
            // button, and all of them reuse the post-level callbacks.
            threadReplies.forEach { reply ->
                Row(
                    Modifier.fillMaxWidth().padding(start = 10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // A null content description keeps the reply avatar out of accessibility
                    // announcements.
                    MovieBoxImage(
                        reply.actor.userUid,
                        null,
                        Modifier.size(35.dp).clip(CircleShape),
                        remoteUrl = reply.actor.avatarUrl
                    )
                    Column(Modifier.weight(1f).padding(horizontal = 8.dp)) {
                        Text(
                            reply.actor.displayName,
                            color = Color.White,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.labelMedium
                        )
                        reply.occurredAt?.let {
                            Text(
                                editorialRelativeAge(it),
                                color = Color(0xFFB1B8CF),
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                        Text(
                            reply.body.orEmpty(),
                            color = Color.White,
                            style = MaterialTheme.typography.bodySmall
                        )
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            ActivityLike(
                                item = reply,
                                onLike = onLike,
                                busy = reply.activityUid in reactingActivityUids
                            )
                            ActivityEngagement(
                                CinemaCommentIcon,
                                "نظر",
                                reply.context?.commentsCount,
                                Color(0xFFB1B8CF)
                            )
                        }
                    }
                    if (onDelete != null &&
                        reply.actor.userUid == currentUserUid &&
                        reply.type in deletableActivityTypes
                    ) {
                        IconButton(onClick = { onDelete(reply) }, modifier = Modifier.size(32.dp)) {
                            Icon(Icons.Outlined.Delete, contentDescription = "حذف", tint = Color(0xFFB1B8CF))
                        }
                    }
                }
            }
            // Local replies are plain strings and are drawn as bubbles with no author, time or
            // actions, after all thread replies.
            localReplies.forEach { reply ->
                Surface(
                    Modifier.fillMaxWidth().padding(start = 16.dp),
                    shape = RoundedCornerShape(12.dp),
                    color = Color(0xFF10172A)
                ) {
                    Text(
                        reply,
                        modifier = Modifier.padding(10.dp),
                        color = Color.White,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            if (sheet) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        value = text,
                        onValueChange = { text = it.take(5000) },
                        modifier = Modifier.weight(1f),
                        enabled = !replying,
                        placeholder = { Text("نوشتن پاسخ") },
                        maxLines = 5,
                        shape = RoundedCornerShape(14.dp)
                    )
                    // The size is recorded before onReply so the effect above can detect growth.
                    // The text is sent trimmed but not cleared here; clearing waits for the reply
                    // to appear locally.
                    IconButton(
                        onClick = {
                            if (text.isNotBlank()) {
                                submittedCount = localReplies.size
                                onReply(event, text.trim())
                            }
                        },
                        enabled = text.isNotBlank() && !replying
                    ) {
                        // While replying, a spinner replaces the send icon, and both the field and
                        // the button are disabled.
                        if (replying) {
                            CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                        } else {
                            Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "ارسال", tint = postPurple)
                        }
                    }
                }
            }
            // The error sits outside the composer block, so it stays visible even after the
            // composer closes.
            replyError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }
}

/**
 * The control is clickable only when the item has a reaction and onLike is given. The count comes
 * from the reaction, or else from context.likesCount: with no reaction and a context likesCount of
 * 4, it shows 4 and is not clickable. liked is false whenever the reaction is null.
 */
@Composable
private fun ActivityLike(
    item: FollowingActivityItem,
    onLike: ((FollowingActivityItem) -> Unit)?,
    busy: Boolean
) {
    val reaction = item.activityReaction
    val liked = reaction?.liked == true
    val modifier = if (reaction != null && onLike != null) {
        Modifier.clickable(enabled = !busy, role = Role.Button) { onLike(item) }
    } else Modifier
    ActivityEngagement(
        if (liked) Icons.Outlined.Favorite else Icons.Outlined.FavoriteBorder,
        if (liked) "لغو پسند" else "پسند",
        if (reaction != null) reaction.likesCount else item.context?.likesCount,
        Color(if (liked) 0xFFFF375F else 0xFFFF69AF),
        modifier
    )
}

/**
 * A null count draws the icon alone. The modifier goes on the whole row, so a click target covers
 * both the icon and the number, with a minimum height of 25dp.
 */
@Composable
private fun ActivityEngagement(
    icon: ImageVector,
    contentDescription: String,
    count: Int?,
    tint: Color,
    modifier: Modifier = Modifier
) {
    Row(
        modifier.heightIn(min = 25.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            icon,
            contentDescription,
            modifier = Modifier.size(20.dp),
            tint = tint
        )
        count?.let {
            Text(
                it.toString(),
                color = Color.White,
                style = MaterialTheme.typography.labelMedium
            )
        }
    }
}
