package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.material.icons.outlined.Bookmark
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import com.example.streamingapp.presentation.chat.ChatSendSheet
import com.example.streamingapp.presentation.chat.ChatShareSubject
import com.example.streamingapp.presentation.chat.LocalChatAccessPolicy
import com.example.streamingapp.presentation.components.CinemaCommentIcon
import com.example.streamingapp.presentation.components.CinemaSendIcon
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.profile.LocalMembershipAccess
import kotlinx.coroutines.launch

// Social action rail of an editorial item (like, comment, send, save), its liker
// previews, and the bottom sheets opened from it.

@Composable
fun EditorialSocialActions(
    content: EditorialContent,
    repository: EditorialRepository,
    people: PeopleDiscoveryRepository?,
    onSignIn: () -> Unit,
    onProfile: (String) -> Unit = {},
    modifier: Modifier = Modifier,
    stacked: Boolean = false,
    likeRequestId: Int = 0
) {
    // Local engagement is reset whenever the item's uid changes and is then replaced by each
    // successful engage result, so the rail reflects the latest server response rather than only
    // the passed-in content.
    var engagement by remember(content.uid) { mutableStateOf(content.engagement) }
    // Keyed on content.engagement, so a fresh engagement value arriving from the caller overwrites
    // any locally updated copy; without this the rail would keep showing stale counts after a
    // reload.
    LaunchedEffect(content.engagement) { engagement = content.engagement }
    // Holds which bottom sheet is open: "LIKES", "COMMENTS" or null for none. It is cleared by the
    // sheet's dismiss or close callback.
    var sheet by remember(content.uid) { mutableStateOf<String?>(null) }
    // Single in-flight guard shared by like, save and unsave, so only one engage request runs at a
    // time per item.
    var busy by remember(content.uid) { mutableStateOf(false) }
    var error by remember(content.uid) { mutableStateOf<String?>(null) }
    // Captures the request id seen when this uid was first shown, so an id that was already set on
    // arrival does not trigger a like; only later changes count as new requests.
    val initialLikeRequestId = remember(content.uid) { likeRequestId }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Also keyed on repository, so swapping repositories closes any open send sheet.
    var sendOpen by remember(content.uid, repository) { mutableStateOf(false) }
    val chatPolicy = LocalChatAccessPolicy.current
    val membership = LocalMembershipAccess.current
    // The send action is shown both when chat is usable and when it only needs purchasing; share()
    // then decides between opening the sheet and requesting the upgrade.
    val showChat = chatPolicy.canUseChat || chatPolicy.chatRequiresPurchase
    fun engage(action: String) {
        // A tap or external like request made while another engage is running is dropped, not
        // queued.
        if (busy) return
        busy = true
        error = null
        scope.launch {
            // On success the repository's returned engagement replaces the local copy wholesale,
            // so counts, liked/saved flags and liker previews all come from the response.
            repository.engage(content.uid, action).onSuccess {
                engagement = it
            }.onFailure {
                // Failures whose canonical code is "AUTH_SIGN_IN_REQUIRED" go to onSignIn with no
                // inline error; every other failure shows its message beneath the rail.
                if (it.canonicalErrorCode() == "AUTH_SIGN_IN_REQUIRED") onSignIn() else error = it.message
            }
            // Cleared after either outcome, which re-enables the buttons that read busy.
            busy = false
        }
    }
    // Opens the chat send sheet, or the membership upgrade when chat still has to be purchased.
    fun share() {
        if (chatPolicy.canUseChat) sendOpen = true else membership.requestUpgrade()
    }
    // A like requested from outside (e.g. a double tap) only likes, never unlikes.
    LaunchedEffect(likeRequestId) {
        // Example: the id arrives as 0 and the caller later sends 1 while the item is unliked, so
        // "LIKE" is sent; if it is already liked, nothing happens. The effect also fires on first
        // composition, but the equality check skips it then.
        if (likeRequestId != initialLikeRequestId &&
            !engagement.liked
        ) engage("LIKE")
    }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The stacked layout is a vertical rail of labelled actions; the other layout is a
        // horizontal bar with counts and liker avatars.
        if (stacked) {
            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                EditorialRailAction(
                    if (engagement.liked) Icons.Outlined.Favorite else Icons.Outlined.FavoriteBorder,
                    if (engagement.liked) "برداشتن پسند" else "پسندیدن",
                    engagement.likeCount,
                    busy,
                    if (engagement.liked) Color(0xFFFF168B) else Color.White,
                    onClick = { engage("LIKE") },
                    onLongClick = { sheet = "LIKES" }
                )
                // Visibility of comments falls back from the social setting to the post setting
                // and then to true. Example: social is null and post.commentsEnabled is false, so
                // the comment action is hidden.
                if (content.social?.commentsEnabled ?: content.post?.commentsEnabled ?: true) EditorialRailAction(CinemaCommentIcon, "نظرات", engagement.commentCount, onClick = { sheet = "COMMENTS" })
                // Passing ::share means the policy check happens on each tap, not when the rail is
                // composed.
                if (showChat) EditorialRailAction(CinemaSendIcon, "ارسال به چت", onClick = ::share)
                EditorialRailAction(if (engagement.saved) Icons.Outlined.Bookmark else Icons.Outlined.BookmarkBorder, if (engagement.saved) "حذف از ذخیره\u200cها" else "ذخیره\u0654 پست", busy = busy, onClick = { engage(if (engagement.saved) "UNSAVE" else "SAVE") })
            }
        } else {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                IconButton(onClick = { engage("LIKE") }, enabled = !busy) { Icon(if (engagement.liked) Icons.Outlined.Favorite else Icons.Outlined.FavoriteBorder, if (engagement.liked) "برداشتن پسند" else "پسندیدن", tint = Color(0xFFFF168B)) }
                Text(
                    engagement.likeCount.toString(),
                    modifier = Modifier.clickable { sheet = "LIKES" },
                    style = MaterialTheme.typography.labelMedium
                )
                if (content.social?.commentsEnabled ?: content.post?.commentsEnabled ?: true) {
                    IconButton(onClick = { sheet = "COMMENTS" }) { Icon(CinemaCommentIcon, null) }
                    Text(
                        engagement.commentCount.toString(),
                        modifier = Modifier.clickable { sheet = "COMMENTS" },
                        style = MaterialTheme.typography.labelSmall
                    )
                }
                // The weighted spacer pushes the save button to the far end of the row.
                Spacer(Modifier.weight(1f))
                IconButton(onClick = { engage(if (engagement.saved) "UNSAVE" else "SAVE") }, enabled = !busy) { Icon(if (engagement.saved) Icons.Outlined.Bookmark else Icons.Outlined.BookmarkBorder, if (engagement.saved) "حذف از ذخیره\u200cها" else "ذخیره\u0654 پست") }
            }
            // The avatar strip and summary appear only when the engagement carries at least one
            // liker preview.
            if (engagement.likerPreviews.isNotEmpty()) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp).clickable { sheet = "LIKES" },
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(7.dp)
                ) {
                    // Negative spacing overlaps neighbouring 24dp avatars by 7dp, giving a stacked
                    // look.
                    Row(horizontalArrangement = Arrangement.spacedBy((-7).dp), verticalAlignment = Alignment.Top) {
                        // At most three previews are drawn, even if more are returned.
                        engagement.likerPreviews.take(3).forEach { p ->
                            MovieBoxImage(
                                "liker-${p.uid}",
                                p.displayName,
                                Modifier.size(24.dp).clip(CircleShape),
                                imageUrl = p.avatarUrl
                            )
                        }
                    }
                    Text(
                        text = editorialLikerSummary(engagement),
                        fontSize = 10.sp,
                        lineHeight = 16.sp,
                        maxLines = 2
                    )
                }
            }
        }
        // The error text sits under either layout and stays until the next engage call clears it.
        error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelSmall) }
    }
    // A content kind of "SHORT" is shared with the subject type "reel"; every other kind is shared
    // as "post".
    if (sendOpen) ChatSendSheet(
        ChatShareSubject(
            if (content.kind == "SHORT") "reel" else "post",
            content.uid
        ),
        { sendOpen = false }
    )
    // One modal sheet serves both lists, skipping the half-expanded state; its content depends on
    // the sheet value.
    if (sheet != null) ModalBottomSheet(
        onDismissRequest = { sheet = null },
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = EditorialSheetColor
    ) {
        // Any non-null value other than "LIKES" opens the comments sheet. Both sheets receive a
        // close callback that resets sheet to null.
        if (sheet == "LIKES") EditorialLikersSheet(content.uid, repository, people, onSignIn, onProfile) { sheet = null }
        else EditorialCommentsSheet(content.uid, repository, onSignIn, onProfile) { sheet = null }
    }
}
