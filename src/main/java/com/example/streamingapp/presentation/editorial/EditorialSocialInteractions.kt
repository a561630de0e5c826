/*
 * Draws one comment card for an editorial post and handles its like and reply actions. All shared
 * state arrives as MutableState holders from the caller. likingComments holds the uids of comments
 * with a like request in flight, comments is the list this card's result is written back into,
 * error receives failure messages, and reply receives the comment chosen for a reply. A like
 * request must add its uid to likingComments before the repository call and remove it afterwards,
 * since that set is what disables the button.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.EditorialSocialComment
import com.example.streamingapp.presentation.components.MovieBoxImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.material.icons.outlined.Bookmark
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import retrofit2.HttpException
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import com.example.streamingapp.presentation.chat.ChatSendSheet
import com.example.streamingapp.presentation.chat.ChatShareSubject
import com.example.streamingapp.presentation.chat.LocalChatAccessPolicy
import com.example.streamingapp.presentation.components.CinemaCommentIcon
import com.example.streamingapp.presentation.components.CinemaSendIcon
import com.example.streamingapp.presentation.profile.LocalMembershipAccess
import androidx.compose.foundation.layout.width
import androidx.compose.ui.graphics.vector.ImageVector
import com.example.streamingapp.data.editorial.EditorialEngagement
import com.example.streamingapp.domain.model.chat.ChatAccessPolicy
import com.example.streamingapp.presentation.profile.MembershipAccess
import java.util.concurrent.CancellationException
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.ui.platform.LocalConfiguration
import com.example.streamingapp.data.editorial.EditorialSocialPerson
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.EmojiEmotions
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.DropdownMenu
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.foundation.lazy.LazyListScope

/**
 * Draws only from the given comment and the shared holders; every change goes through those
 * holders, so the caller's recomposition is what shows new like counts or errors.
 */
@Composable
private fun EditorialCommentItem(
    comment: EditorialSocialComment,
    onProfile: (String) -> Unit,
    repository: EditorialRepository,
    onSignIn: () -> Unit,
    likingComments: MutableState<Set<String>>,
    scope: CoroutineScope,
    uid: String?,
    comments: MutableState<List<EditorialSocialComment>>,
    error: MutableState<String?>,
    reply: MutableState<EditorialSocialComment?>,
) {
    // The Column's border reuses the Surface's 12.dp corner shape, so the thin outline follows the
    // card's rounded edge.
    Surface(shape = RoundedCornerShape(12.dp), color = Color(0xFF0C1823)) {
        Column(
            modifier = Modifier
                .border(1.dp, Color.White.copy(alpha = .045f), RoundedCornerShape(12.dp))
                .padding(horizontal = 9.dp, vertical = 7.dp),
            verticalArrangement = Arrangement.spacedBy(3.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(7.dp)
            ) {
                // The image title is built from the author uid, e.g. uid "a7" gives "comment-a7".
                // Tapping the clipped circular avatar passes that same uid to onProfile.
                MovieBoxImage(
                    stableKey = "comment-${comment.author.uid}",
                    title = comment.author.displayName,
                    modifier = Modifier
                        .size(32.dp)
                        .clip(CircleShape)
                        .clickable { onProfile(comment.author.uid) },
                    remoteUrl = comment.author.avatarUrl
                )
                Text(
                    comment.author.displayName,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 16.sp
                )
                // The age label is derived from createdAt by editorialRelativeAge and is
                // recomputed only when this card recomposes.
                Text(
                    editorialRelativeAge(comment.createdAt),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 9.sp,
                    lineHeight = 14.sp
                )
            }
            // Only whether replyToUid is present is checked, so every reply shows the same fixed
            // label without naming its target.
            if (comment.replyToUid != null) {
                Text(
                    "در پاسخ به یک نظر",
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 10.sp
                )
            }
            // TextAlign.Right is absolute rather than start-relative, so the body stays
            // right-aligned in either layout direction.
            Text(
                comment.body,
                modifier = Modifier.fillMaxWidth(),
                fontSize = 12.sp,
                textAlign = TextAlign.Right,
                lineHeight = 19.sp
            )
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(
                    onClick = {
                        // Signed-out users are sent to sign in; otherwise the like is toggled in the background
                        if (uid == null) {
                            onSignIn()
                        } else {
                            scope.launch {
                                // Adding the uid first makes enabled false on the next
                                // recomposition, so repeated taps while the request runs do
                                // nothing; e.g. {} becomes {"c1"}.
                                likingComments.value = likingComments.value + comment.uid
                                try {
                                    val updated = repository.likeComment(uid, comment.uid, !comment.liked).let { like ->
                                        comment.copy(liked = like.liked, likeCount = comment.likeCount + (if (like.liked) 1 else 0) - (if (comment.liked) 1 else 0))
                                    }
                                    // Only the entry whose uid matches the returned comment is
                                    // replaced, and the rest are kept as they are. If none
                                    // matches, the list keeps the same contents.
                                    comments.value = comments.value.map { if (it.uid == updated.uid) updated else it }
                                } catch (e: Exception) {
                                    // Any exception's message is stored for the caller. A null
                                    // message sets error back to null.
                                    error.value = e.message
                                } finally {
                                    // Runs on success and on failure alike, re-enabling the
                                    // button. Subtracting just this uid leaves other comments'
                                    // pending likes in the set.
                                    likingComments.value = likingComments.value - comment.uid
                                }
                            }
                        }
                    },
                    modifier = Modifier.size(30.dp),
                    enabled = comment.uid !in likingComments.value
                ) {
                    // Icon and tint follow likedByMe of the comment passed in, so they flip only
                    // once the updated comment written into comments comes back as this card's
                    // parameter.
                    Icon(
                        if (comment.liked) Icons.Rounded.Favorite else Icons.Rounded.FavoriteBorder,
                        null,
                        modifier = Modifier.size(18.dp),
                        tint = if (comment.liked) Color(0xFFFF5271)
                        else MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // The count shows likeCount as stored and is not adjusted locally while a toggle
                // is pending.
                Text(comment.likeCount.toString(), fontSize = 10.sp)
                // Replying only stores this comment in the reply holder and makes no repository
                // call here.
                TextButton(
                    onClick = { reply.value = comment },
                    modifier = Modifier.height(30.dp),
                    contentPadding = androidx.compose.foundation.layout.PaddingValues(
                        horizontal = 7.dp,
                        vertical = 0.dp
                    )
                ) { Text("پاسخ", fontSize = 11.sp) }
            }
        }
    }
}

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
            runCatching { repository.engage(content.uid, action) }.onSuccess {
                engagement = it
            }.onFailure {
                if (it is CancellationException) throw it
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
                    onCountClick = { sheet = "LIKES" }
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
                                remoteUrl = p.avatarUrl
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
        if (sheet == "LIKES") EditorialLikersSheet(content.uid, repository, people, onDismiss = { sheet = null }, onPersonClick = onProfile, onSignIn = onSignIn)
        else EditorialCommentsSheet(content.uid, repository, onSignIn, { it?.let(onProfile) }) { sheet = null }
    }
}

/*
 * Handles engagement actions on an editorial item and draws the icon-and-count button used on its
 * side rail. The caller owns the engagement, busy, error and shared MutableState objects, and the
 * handlers read and write them through small accessors so that Compose recomposes when they
 * change. engage checks authentication and the busy flag, then runs the repository call in the
 * given scope and writes back the result, an error message or the cleared busy flag. share either
 * starts a purchase or marks the item as shared.
 */
private fun readEngagement(state: MutableState<EditorialEngagement>): EditorialEngagement = state.value

private fun setEngagement(
    state: MutableState<EditorialEngagement>,
    value: EditorialEngagement,
) {
    state.value = value
}

private fun readMessage(state: MutableState<String?>): String? = state.value

private fun readBusy(state: MutableState<Boolean>): Boolean = state.value

private fun setBusy(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

private fun readError(state: MutableState<String?>): String? = state.value

private fun setError(
    state: MutableState<String?>,
    value: String?,
) {
    state.value = value
}

private fun readShared(state: MutableState<Boolean>): Boolean = state.value

private fun setShared(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

/**
 * When the access policy requires a purchase, only the purchase flow starts and the shared flag
 * keeps its current value; otherwise the flag becomes true right away.
 */
private fun share(
    accessPolicy: ChatAccessPolicy,
    membershipAccess: MembershipAccess,
    shared: MutableState<Boolean>
) {
    if (accessPolicy.chatRequiresPurchase) {
        membershipAccess.purchase()
    } else {
        setShared(shared, true)
    }
}

/**
 * Sends the action for item.uid and stores the engagement the repository returns; the busy flag
 * lets only one request run at a time per flag.
 */
private fun engage(
    repository: EditorialRepository,
    onUnauthenticated: () -> Unit,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    item: EditorialContent,
    state: MutableState<EditorialEngagement>,
    action: String
) {
    // A signed-out user gets the callback instead, and busy and error stay as they were.
    if (!repository.authenticated) {
        onUnauthenticated()
        return
    }

    // A call made while a request is pending is dropped, not queued.
    if (readBusy(busy)) {
        return
    }

    // Busy is set before the launch, so calls made before the coroutine starts are also rejected;
    // clearing the error removes the message left by an earlier failure.
    setBusy(busy, true)
    setError(error, null)

    scope.launch {
        try {
            val updated = repository.engage(item.uid, action)
            setEngagement(state, updated)
        } catch (ce: CancellationException) {
            // Rethrowing keeps the coroutine's cancellation from being shown as a failed choice.
            throw ce
        } catch (exception: Exception) {
            // On any other failure the earlier engagement value stays, and a fixed message is
            // shown.
            setError(error, "ثبت انتخاب انجام نشد؛ دوباره تلاش کنید.")
        } finally {
            // This runs on success, failure and cancellation alike, so the rail button always
            // becomes enabled again.
            setBusy(busy, false)
        }
    }
}

@Composable
private fun EditorialRailAction(
    icon: ImageVector,
    contentDescription: String,
    count: Int? = null,
    busy: Boolean = false,
    tint: Color = Color.White,
    onClick: () -> Unit,
    onCountClick: () -> Unit = onClick,
) {
    Column(
        modifier = Modifier.width(52.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The button is disabled while an action is in progress.
        IconButton(
            onClick = onClick,
            enabled = !busy,
            modifier = Modifier.size(44.dp)
        ) {
            Icon(
                imageVector = icon,
                contentDescription = contentDescription,
                tint = tint,
                modifier = Modifier.size(27.dp)
            )
        }

        // A null count hides the label, while zero shows "0"; unless a separate handler is passed,
        // tapping the label does the same as tapping the icon.
        if (count != null) {
            Text(
                text = count.toString(),
                color = Color.White,
                fontSize = 10.sp,
                lineHeight = 14.sp,
                modifier = Modifier
                    .clickable(onClick = onCountClick)
                    .padding(horizontal = 7.dp, vertical = 2.dp)
            )
        }
    }
}

/*
 * Shows a scrollable list of EditorialSocialPerson entries for one uid, filled by
 * editorialLikersSheetLoad and rendered by editorialLikersSheetContent. The list, cursor, more,
 * busy, selection and error live in MutableState holders that both helpers share by reference. A
 * LaunchedEffect runs the first load, and the content also gets a coroutine scope for work started
 * from the list. The small functions at the end read or set those holders.
 */
@Composable
private fun EditorialLikersSheet(
    uid: String,
    repository: EditorialRepository,
    peopleRepository: PeopleDiscoveryRepository?,
    onDismiss: () -> Unit,
    onPersonClick: (String) -> Unit,
    onSignIn: () -> Unit,
) {
    // Each holder is keyed on uid and repository, so switching either starts from an empty list
    // instead of mixing people from two sources.
    val items = remember(uid, repository) { mutableStateOf<List<EditorialSocialPerson>>(emptyList()) }
    val cursor = remember(uid, repository) { mutableStateOf<String?>(null) }
    // Starts true with busy false, before any load has set them.
    val more = remember(uid, repository) { mutableStateOf(true) }
    val busy = remember(uid, repository) { mutableStateOf(false) }
    val selectedUid = remember(uid, repository) { mutableStateOf<String?>(null) }
    val error = remember(uid, repository) { mutableStateOf<String?>(null) }
    // This scope is tied to the composition, so work launched through it is cancelled when the
    // sheet leaves.
    val coroutineScope = rememberCoroutineScope()

    // Uses the same keys as the holders, so a restart always writes into the freshly reset state.
    LaunchedEffect(uid, repository) {
        EditorialLikersLoad(repository, uid, busy, more, error, cursor, items)
    }

    LazyColumn(
        modifier =
            Modifier
                .fillMaxWidth()
                .heightIn(max = LocalConfiguration.current.screenHeightDp.dp * 0.7f),
        contentPadding = PaddingValues(
            horizontal = 12.dp,
            vertical = 4.dp,
        ),
        verticalArrangement = Arrangement.spacedBy(7.dp),
        content =
            (editorialLikersSheetContent(
                onSignIn = onSignIn,
                items = items,
                onPersonClick = onPersonClick,
                peopleRepository = peopleRepository,
                repository = repository,
                onDismiss = onDismiss,
                coroutineScope = coroutineScope,
                selectedUid = selectedUid,
                error = error,
                more = more,
                busy = busy,
                uid = uid,
                cursor = cursor,
            )),
    )
}

/**
 * Reading value during composition or in a snapshot subscribes the reader to later changes.
 */
private fun EditorialLikersSheetItems(state: MutableState<List<EditorialSocialPerson>>) = state.value

private fun EditorialLikersSheetCursor(state: MutableState<String?>) = state.value

private fun EditorialLikersSheetBusy(state: MutableState<Boolean>) = state.value

/**
 * Writing value triggers recomposition of readers.
 */
private fun EditorialLikersSheetSetBusy(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun EditorialLikersSheetMore(state: MutableState<Boolean>) = state.value

private fun EditorialLikersSheetSetMore(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun EditorialLikersSheetSelected(state: MutableState<String?>) = state.value

private fun EditorialLikersSheetError(state: MutableState<String?>) = state.value

/*
 * Shows a modal bottom sheet listing the people who liked a post, fetched page by page from the
 * repository with a cursor. A first effect resets paging state whenever the post id changes and
 * loads the first page. A second effect watches the scroll position and calls load when the end of
 * the list comes into view. Both effects and the retry button go through the same load, whose
 * isLoading guard keeps only one request running at a time. Each row shares busyUids and can
 * replace the whole list or set the error through callbacks.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditorialLikersSheet(
    postId: String,
    repository: EditorialRepository,
    onDismiss: () -> Unit,
    onOpenPerson: (EditorialSocialPerson) -> Unit,
    peopleRepository: PeopleDiscoveryRepository,
    onRequireLogin: () -> Unit = {},
) {
    val likers = remember { mutableStateOf<List<EditorialSocialPerson>>(emptyList()) }
    // Shared with every LikerRow, so any row can see which uids have an action in flight.
    val busyUids = remember { mutableStateOf<Set<String>>(emptySet()) }
    val cursor = remember { mutableStateOf<String?>(null) }
    val isLoading = remember { mutableStateOf(false) }
    val hasMore = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()

    // Loads the next page of likers and appends it, dropping duplicate uids.
    suspend fun load() {
        // Stops overlapping requests from the scroll trigger, the retry button and the initial
        // load, and stops paging once the last page is reached.
        if (isLoading.value || !hasMore.value) return
        isLoading.value = true
        error.value = null
        try {
            val response = repository.likers(postId, cursor.value)
            likers.value = (likers.value + response.items)
                .distinctBy { item -> item.uid }
            cursor.value = response.pagination.nextCursor
            // A missing cursor also ends paging, even if the server reports more, because the next
            // call would fetch the first page again.
            hasMore.value = response.pagination.hasMore && cursor.value != null
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that leaving the composition or changing postId stops
            // the load, rather than being reported as a fetch error.
            throw e
        } catch (_: Exception) {
            error.value = "دریافت پسندکنندگان انجام نشد."
        } finally {
            isLoading.value = false
        }
    }

    // Keyed on postId, so a new post clears the old list and cursor before loading its first page.
    LaunchedEffect(postId) {
        likers.value = emptyList()
        cursor.value = null
        hasMore.value = true
        load()
    }

    // These keys restart the scroll watcher after each state change, so its threshold uses the
    // current list size and error.
    LaunchedEffect(listState, likers.value.size, hasMore.value, error.value) {
        snapshotFlow {
            val layout = listState.layoutInfo
            val lastVisibleIndex = layout.visibleItemsInfo.lastOrNull()?.index ?: 0
            // Index 0 is the header. With 20 likers and no error, the threshold is 17, so loading
            // starts a few rows before the end. With an error, the threshold is 22, past the last
            // index of 21 (the pager), so automatic loading stops until Retry is tapped.
            val loadThreshold = error.value?.let { likers.value.size + 2 } ?: (likers.value.size - 3)
            lastVisibleIndex >= loadThreshold &&
                !isLoading.value && !listState.isScrollInProgress && hasMore.value
        }.distinctUntilChanged()
            .filter { it }
            .collect { load() }
    }

    ModalBottomSheet(onDismissRequest = onDismiss) {
        LazyColumn(state = listState) {
            item { LikersSheetHeader(onDismiss).invoke(this) }

            items(likers.value, key = { it.uid }) { person ->
                LikerRow(
                    person = person,
                    onOpenPerson = onOpenPerson,
                    peopleRepository = peopleRepository,
                    repository = repository,
                    onRequireLogin = onRequireLogin,
                    scope = scope,
                    busyUids = busyUids,
                    onLikersChanged = { updated ->
                        val changed = updated.firstOrNull { it.uid == person.uid }
                        likers.value = likers.value.map { if (changed != null && it.uid == person.uid) it.copy(following = changed.following, followStatus = changed.followStatus) else it }
                    },
                    onError = { message -> error.value = message },
                    likers = likers.value,
                )
            }

            // The pager row stays while more pages exist, or an error needs a retry.
            if (error.value != null || hasMore.value) item {
                LikersPager(
                    hasError = error.value != null,
                    isLoading = isLoading.value,
                    retryLabel = "تلاش دوباره",
                    loadingLabel = "در حال بارگذاری پسندکنندگان",
                    onRetry = { scope.launch { load() } },
                )
            }

            if (isLoading.value) item { LoadingState("در حال بارگذاری پسندکنندگان") }

            // Shown only after a load finished without error and returned nobody.
            if (likers.value.isEmpty() && !isLoading.value && error.value == null) item {
                EmptyState("کسی این پست را نپسندیده است.", Icons.Outlined.FavoriteBorder)
            }
        }
    }
}

/*
 * Renders a comments panel for the item identified by uid. It has a header, a paged comment list,
 * an optional error line, a reply banner and an input row with an emoji menu and a send button.
 * All mutable values live in remembered MutableState holders. Those holders go to the page-load
 * helper, the list-content builder and submitComment, so each helper reads and writes the same
 * values the UI recomposes from. Loading starts once per uid and repository pair, and sends run in
 * a coroutine scope bound to this composition.
 */
/**
 * Dismissal and sign-in are left to the caller through onDismiss and onSignIn. onItemAction is
 * only forwarded to the list content.
 */
@Composable
private fun EditorialCommentsSheet(
    uid: String,
    repository: EditorialRepository,
    onSignIn: () -> Unit,
    onItemAction: (String?) -> Unit,
    onDismiss: () -> Unit
) {
    // Every holder is keyed on uid and repository. If either changes, the list, cursor, paging
    // flags, draft text, reply target and error all start fresh instead of carrying over from the
    // previous item.
    val comments = remember(uid, repository) { mutableStateOf<List<EditorialSocialComment>>(emptyList()) }
    val nextCursor = remember(uid, repository) { mutableStateOf<String?>(null) }
    val hasMore = remember(uid, repository) { mutableStateOf(true) }
    val loading = remember(uid, repository) { mutableStateOf(false) }
    val sending = remember(uid, repository) { mutableStateOf(false) }
    val failed = remember(uid, repository) { mutableStateOf<Set<String>>(emptySet()) }
    val input = remember(uid, repository) { mutableStateOf("") }
    val emojiMenu = remember(uid, repository) { mutableStateOf(false) }
    val replyTo = remember(uid, repository) { mutableStateOf<EditorialSocialComment?>(null) }
    val sheetError = remember(uid, repository) { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Uses the same keys as the state holders, so a key change restarts the load against the newly
    // reset holders. The effect is cancelled if the sheet leaves composition.
    LaunchedEffect(uid, repository) {
        loadEditorialComments(repository, uid, loading, hasMore, sheetError, nextCursor, comments)
    }
    // The sheet grows with its content but is capped at 68 percent of screen height, for example
    // 544dp on an 800dp-tall screen. imePadding keeps the input row above the soft keyboard.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 180.dp, max = (LocalConfiguration.current.screenHeightDp * 0.68f).dp)
            .imePadding()
            .padding(horizontal = 12.dp, vertical = 6.dp)
    ) {
        EditorialSheetHeader("نظرات", "بستن نظرات", onDismiss)
        // weight with fill = false lets the list shrink to its items when short. When long, it
        // takes only the space left after the header, error, reply banner and input row, so those
        // always stay visible.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f, fill = false),
            verticalArrangement = Arrangement.spacedBy(7.dp),
            content = {
                commentsSheetContent(comments, failed, repository, uid, scope, hasMore, loading, replyTo, onSignIn, { onItemAction(it) }, sheetError, nextCursor)
            }
        )
        // The error line shows only while sheetError is non-null. Any helper that writes it makes
        // it appear here.
        sheetError.value?.let {
            Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelSmall)
        }
        // Shown only while a reply target is set. The close button clears it, so the next send is
        // no longer tied to that comment.
        replyTo.value?.let {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("پاسخ به ${it.author.displayName}", modifier = Modifier.weight(1f), style = MaterialTheme.typography.labelSmall)
                IconButton(onClick = { replyTo.value = null }) { Icon(Icons.Default.Close, null) }
            }
        }
        // The input row is laid out left-to-right; the typed text itself stays right-aligned.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            // The input field takes all width left over after the fixed 40dp send button and the
            // 7dp spacing.
            Row(
                modifier = Modifier.padding(top = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(7.dp)
            ) {
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .border(1.dp, Color(0xFF263347), RoundedCornerShape(22.dp))
                        .background(Color(0xFF101B28), RoundedCornerShape(22.dp)),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // An edit that would push the text past 5000 characters is dropped whole, not
                    // truncated. For example, pasting 200 characters into a 4900-character draft
                    // leaves the draft unchanged.
                    BasicTextField(
                        value = input.value,
                        onValueChange = { if (it.length <= 5_000) input.value = it },
                        modifier = Modifier
                            .weight(1f)
                            .padding(horizontal = 12.dp, vertical = 12.dp),
                        textStyle = TextStyle(color = Color.White, fontSize = 12.sp, fontFamily = MaterialTheme.typography.bodySmall.fontFamily, textAlign = TextAlign.Right),
                        maxLines = 4,
                        cursorBrush = SolidColor(Color(0xFFBB80FF)),
                        decorationBox = EditorialCommentsSheetBodyDecoration(input)
                    )
                    // The Box gives the DropdownMenu an anchor, so the menu opens at the emoji
                    // button rather than at the edge of the row.
                    Box(contentAlignment = Alignment.TopStart) {
                        IconButton(
                            onClick = { emojiMenu.value = !emojiMenu.value },
                            modifier = Modifier.size(38.dp)
                        ) {
                            Icon(Icons.Default.EmojiEmotions, null, tint = Color.White, modifier = Modifier.size(18.dp))
                        }
                        val emojiMenuExpanded = emojiMenu.value
                        DropdownMenu(
                            expanded = emojiMenuExpanded,
                            onDismissRequest = { emojiMenu.value = false },
                            content = EditorialCommentsSheetEmojiMenu(input, emojiMenu)
                        )
                    }
                }
                // An unauthenticated user is always sent to onSignIn, even with an empty draft.
                // Otherwise a send starts only for non-blank text while no send is in flight. The
                // button is also disabled while sending is true, so a repeated tap cannot launch a
                // second send.
                IconButton(
                    onClick = {
                        if (!repository.authenticated) {
                            onSignIn()
                        } else if (input.value.isNotBlank() && !sending.value) {
                            // Launched in the remembered composition scope, so a send still
                            // running is cancelled if the sheet leaves composition.
                            scope.launch {
                                submitComment(
                                    repository = repository,
                                    uid = uid,
                                    sending = sending,
                                    error = sheetError,
                                    body = input,
                                    reply = replyTo,
                                    comments = comments
                                )
                            }
                        }
                    },
                    modifier = Modifier
                        .size(40.dp)
                        .background(Color(0xFF8C2AF5), CircleShape),
                    enabled = !sending.value
                ) { Icon(Icons.Default.Send, null, tint = Color.White, modifier = Modifier.size(17.dp)) }
            }
        }
    }
}

/*
 * Loads, merges and shows an article's comments page by page for a lazy comment sheet, with every
 * piece of state held in caller-owned MutableState objects. loadEditorialComments fetches the next
 * page from the repository with the stored cursor, appends it without duplicates and advances the
 * cursor and hasMore flag. commentsSheetContent renders the cards, plus a trailing item whose
 * composition triggers that load, a shimmer while loading, and an empty-state text. The small
 * getters and setters only read or write one state value each.
 */
/**
 * Plain reads of the shared state; each returns the current value with no copying or checks.
 */
private fun commentList(state: MutableState<List<EditorialSocialComment>>): List<EditorialSocialComment> = state.value

private fun commentCursor(state: MutableState<String?>): String? = state.value

private fun hasMoreComments(state: MutableState<Boolean>): Boolean = state.value

private fun isLoadingComments(state: MutableState<Boolean>): Boolean = state.value

private fun isCommentSheetOpen(state: MutableState<Boolean>): Boolean = state.value

private fun seenCommentIds(state: MutableState<Set<String>>): Set<String> = state.value

private fun commentInput(state: MutableState<String>): String = state.value

private fun isPosting(state: MutableState<Boolean>): Boolean = state.value

private fun selectedComment(state: MutableState<EditorialSocialComment?>): EditorialSocialComment? = state.value

private fun commentError(state: MutableState<String?>): String? = state.value

/**
 * Returns at once when a page is already loading or no more pages exist, so repeated triggers
 * cannot send overlapping requests.
 */
private suspend fun loadEditorialComments(
    repository: EditorialRepository,
    articleId: String,
    loading: MutableState<Boolean>,
    hasMore: MutableState<Boolean>,
    error: MutableState<String?>,
    cursor: MutableState<String?>,
    comments: MutableState<List<EditorialSocialComment>>
) {
    if (loading.value || !hasMore.value) return
    loading.value = true
    // Clears any earlier error before the request so a retry does not keep showing a stale
    // message.
    error.value = null
    try {
        val response = repository.comments(articleId, cursor.value)
        // Existing items come first, so distinctBy keeps the already-shown copy when a page
        // repeats a uid; e.g. [a,b] plus [b,c] gives [a,b,c]. Unique uids are also required by the
        // lazy list keys.
        val merged = (comments.value + response.items).distinctBy { it.uid }
        comments.value = merged
        cursor.value = response.pagination.nextCursor
        // A missing next cursor ends paging even if the server reports more, since there would be
        // nothing to request with.
        hasMore.value = response.pagination.hasMore && cursor.value != null
    } catch (error: CancellationException) {
        throw error
    } catch (_: Exception) {
        // Any other failure leaves the list, cursor and hasMore unchanged and only sets the
        // user-facing error text.
        error.value = "دریافت نظرات انجام نشد؛ ممکن است نظرات بسته شده باشند."
    } finally {
        // Runs on success, failure and cancellation alike, so the loading guard above never stays
        // stuck at true.
        loading.value = false
    }
}

/**
 * Builds the sheet's lazy items from the shared state; the caller must supply the same state
 * objects it passes elsewhere, since loads write into them directly.
 */
private fun LazyListScope.commentsSheetContent(
    comments: MutableState<List<EditorialSocialComment>>,
    seenIds: MutableState<Set<String>>,
    repository: EditorialRepository,
    articleId: String,
    scope: CoroutineScope,
    hasMore: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    selectedComment: MutableState<EditorialSocialComment?>,
    onSubmitReply: () -> Unit,
    onOpenProfile: (String) -> Unit,
    error: MutableState<String?>,
    cursor: MutableState<String?>
) {
    val current = comments.value
    items(
        items = current,
        key = { comment -> comment.uid }
    ) { comment ->
        EditorialCommentItem(
            comment = comment,
            onProfile = onOpenProfile,
            repository = repository,
            onSignIn = onSubmitReply,
            likingComments = seenIds,
            scope = scope,
            uid = articleId.takeIf { repository.authenticated },
            comments = comments,
            error = error,
            reply = selectedComment,
        )
    }
    if (hasMore.value) {
        item {
            // Loads the next page once this item is composed.
            LaunchedEffect(cursor.value) {
                scope.launch {
                    loadEditorialComments(repository, articleId, loading, hasMore, error, cursor, comments)
                }
            }
        }
    }
    if (loading.value) item { ShimmerListSkeleton(visible = true, itemCount = 2) }
    // The empty text shows only when nothing is loading and no error is set, so a failed load is
    // not presented as an article with no comments.
    if (comments.value.isEmpty() && !loading.value && error.value == null) {
        item {
            Text(
                "هنوز نظری برای این مطلب ثبت نشده است.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
                modifier = Modifier.padding(vertical = 18.dp)
            )
        }
    }
}

/**
 * Plain writes that replace the whole state value, triggering recomposition of readers.
 */
@JvmName("setNullableEngagement")
private fun setEngagement(state: MutableState<EditorialEngagement?>, engagement: EditorialEngagement?) {
    state.value = engagement
}

private fun setActionStatus(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun setActionError(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun setLikers(state: MutableState<List<EditorialSocialPerson>>, list: List<EditorialSocialPerson>) {
    state.value = list
}

private fun setLikersCursor(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun setLikersError(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun setLikersMessage(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun setCommentList(state: MutableState<List<EditorialSocialComment>>, list: List<EditorialSocialComment>) {
    state.value = list
}

private fun setSeenCommentIds(state: MutableState<Set<String>>, set: Set<String>) {
    state.value = set
}

private fun setCommentInput(state: MutableState<String>, s: String) {
    state.value = s
}

private fun setSelectedComment(state: MutableState<EditorialSocialComment?>, comment: EditorialSocialComment?) {
    state.value = comment
}

private fun setCommentError(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun setCommentCursor(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun setHasMoreComments(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

private fun setLoadingComments(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

private fun setCommentSheetOpen(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

private fun setPosting(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

/** A failure that only signing in resolves: engagement needs a signed-in account (check) or the backend says 401. */
private fun Throwable.canonicalErrorCode(): String? =
    if (this is IllegalStateException || (this is HttpException && code() == 401)) "AUTH_SIGN_IN_REQUIRED" else null

/** The likers list: a header, a row per person with its follow button, then more, an error or the empty line. */
private fun editorialLikersSheetContent(
    onSignIn: () -> Unit,
    items: MutableState<List<EditorialSocialPerson>>,
    onPersonClick: (String) -> Unit,
    peopleRepository: PeopleDiscoveryRepository?,
    repository: EditorialRepository,
    onDismiss: () -> Unit,
    coroutineScope: CoroutineScope,
    selectedUid: MutableState<String?>,
    error: MutableState<String?>,
    more: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    uid: String,
    cursor: MutableState<String?>,
): LazyListScope.() -> Unit = {
    item { LikersSheetHeader(onDismiss).invoke(this) }
    items(items.value, key = { it.uid }) { person ->
        EditorialLikersPersonRow(person, onPersonClick, peopleRepository, repository, onSignIn, coroutineScope, selectedUid, items, error).invoke()
    }
    if (more.value || error.value != null) item {
        EditorialLikersMoreButton(coroutineScope, busy, more, error, repository, uid, cursor, items).run { invoke() }
    }
    if (items.value.isEmpty() && !busy.value && !more.value && error.value == null) item {
        Text("کسی این پست را نپسندیده است.", fontSize = 12.sp, modifier = Modifier.padding(vertical = 16.dp))
    }
}

/** One liker of the full-screen list, with a follow button that keeps its uid busy while it runs. */
@Composable
private fun LikerRow(
    person: EditorialSocialPerson,
    onOpenPerson: (EditorialSocialPerson) -> Unit,
    peopleRepository: PeopleDiscoveryRepository,
    repository: EditorialRepository,
    onRequireLogin: () -> Unit,
    scope: CoroutineScope,
    busyUids: MutableState<Set<String>>,
    onLikersChanged: (List<EditorialSocialPerson>) -> Unit,
    onError: (String?) -> Unit,
    likers: List<EditorialSocialPerson>,
) {
    Row(Modifier.fillMaxWidth().clickable { onOpenPerson(person) }.padding(horizontal = 12.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        MovieBoxImage("social-liker-${person.uid}", person.displayName, Modifier.size(36.dp).clip(CircleShape), remoteUrl = person.avatarUrl)
        Text(person.displayName, Modifier.weight(1f), fontSize = 12.sp)
        if (!person.isSelf) TextButton(
            enabled = person.uid !in busyUids.value,
            onClick = {
                if (!repository.authenticated) return@TextButton onRequireLogin()
                scope.launch {
                    busyUids.value = busyUids.value + person.uid
                    try {
                        val result = if (person.following || person.followStatus == "PENDING") peopleRepository.unfollow(person.uid) else peopleRepository.follow(person.uid)
                        onLikersChanged(likers.map { if (it.uid == person.uid) it.copy(following = result.status == "ACCEPTED", followStatus = result.status) else it })
                    } catch (e: CancellationException) {
                        throw e
                    } catch (_: Exception) {
                        onError("ثبت دنبال\u200cکردن انجام نشد.")
                    } finally {
                        busyUids.value = busyUids.value - person.uid
                    }
                }
            },
            content = followButtonLabel(person),
        )
    }
}

/** The list's last row: a retry after an error, else a spinner while more are loading. */
@Composable
private fun LikersPager(hasError: Boolean, isLoading: Boolean, retryLabel: String, loadingLabel: String, onRetry: () -> Unit) {
    Box(Modifier.fillMaxWidth().padding(8.dp), contentAlignment = Alignment.Center) {
        if (hasError) TextButton(onClick = onRetry, enabled = !isLoading) { Text(retryLabel) }
        else if (isLoading) CircularProgressIndicator(Modifier.size(20.dp).semantics { contentDescription = loadingLabel }, strokeWidth = 2.dp)
    }
}

@Composable
private fun LoadingState(label: String) {
    Text(label, Modifier.fillMaxWidth().padding(12.dp), fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

@Composable
private fun EmptyState(label: String, icon: ImageVector) {
    Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Icon(icon, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(label, fontSize = 12.sp)
    }
}

/** Placeholder rows while comments load. */
@Composable
private fun ShimmerListSkeleton(visible: Boolean, itemCount: Int) {
    if (!visible) return
    Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
        repeat(itemCount) { Box(Modifier.fillMaxWidth().height(56.dp).background(Color(0xFF0C1823), RoundedCornerShape(12.dp))) }
    }
}

/** The comment field's frame: a hint while the draft is empty, then the field itself. */
private fun EditorialCommentsSheetBodyDecoration(input: MutableState<String>): @Composable (@Composable () -> Unit) -> Unit = { field ->
    Box(contentAlignment = Alignment.CenterEnd) {
        if (input.value.isEmpty()) Text("نظرتان را بنویسید…", color = Color.White.copy(alpha = 0.45f), fontSize = 12.sp)
        field()
    }
}

/** A few emoji that the menu appends to the draft, closing itself. */
private fun EditorialCommentsSheetEmojiMenu(input: MutableState<String>, open: MutableState<Boolean>): @Composable ColumnScope.() -> Unit = {
    listOf("❤️", "😂", "😮", "😢", "👏", "🔥", "🎬", "🍿").forEach { emoji ->
        DropdownMenuItem(text = { Text(emoji) }, onClick = {
            if (input.value.length + emoji.length <= 5_000) input.value += emoji
            open.value = false
        })
    }
}
