/*
 * The public playlist screen (the Collection route): loads the playlist into the view model and
 * shows its header, owner, counts and actions (react, save), the rating distribution, then one tab
 * at a time: the titles (open, play, remove for the owner, more pages), the creator posts (react,
 * comment), the comments (rate the playlist and comment, rate a comment, reply, more pages) and
 * the related editorial content. The owner's menu edits, writes a creator post or deletes it.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material.icons.filled.ThumbDown
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.EditorialPagination
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.domain.model.PlaylistDraftItem
import com.example.streamingapp.domain.model.UserPlaylistDraft
import com.example.streamingapp.domain.model.social.SocialPlaylistComment
import com.example.streamingapp.domain.model.social.SocialPlaylistDetail
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.theme.toPersianDigits

/**
 * Drives the screen from vm.state: the playlist is loaded once per collectionId, and until a
 * playlist exists, only a spinner or a retry button shows. Once it exists, one LazyColumn holds
 * the fixed header, owner and distribution items and the tab row, followed by the items of the
 * active tab only. Three local states steer the rest: the stored tab id, the owner's menu flag
 * (set by the top bar) and the open sheet name (set by the menu). The top bar is drawn last, over
 * everything, in both branches.
 */
@Composable
fun CollectionScreen(
    collectionId: String,
    vm: PublicPlaylistViewModel,
    onBack: () -> Unit,
    onOpenDetails: (String) -> Unit,
    onPlay: (titleUid: String, playlistUid: String, sessionId: String) -> Unit,
    onOpenProfile: (String) -> Unit,
    related: List<EditorialContent>,
    relatedPagination: EditorialPagination,
    onOpenRelated: (String) -> Unit,
    onOpenShorts: (String) -> Unit,
    onViewAllRelated: () -> Unit,
    editorialRepository: EditorialRepository,
) {
    // Keyed on collectionId, so the load runs on first composition and again only when the id
    // changes, not on every recomposition.
    LaunchedEffect(collectionId) { vm.load(collectionId) }
    val state = vm.state.collectAsState()
    val listState = rememberLazyListState()
    // Plain remember keeps these across recompositions but not across activity recreation, so an
    // open menu, an open sheet and the chosen tab all reset then.
    val managementMenu = remember { mutableStateOf(false) }
    // Holds which sheet is open: "edit", "write" or null; any other string opens none.
    val sheet = remember { mutableStateOf<String?>(null) }
    // Stores a tab id, not a position in the tab row; the two differ whenever tabs does not list
    // every id in order.
    val selectedTab = remember { mutableIntStateOf(0) }
    val playlist = state.value.playlist
    Box(Modifier.fillMaxSize().background(PlaylistInk)) {
        if (playlist == null) {
            Box(Modifier.fillMaxSize(), Alignment.Center) {
                // The spinner also shows when there is neither a playlist nor an error, for
                // example before the first load reports. Only an error with no load running shows
                // the retry button, whose label is the error text.
                if (state.value.isLoading || state.value.errorMessage == null) CircularProgressIndicator()
                else TextButton(onClick = { vm.load(collectionId) }) { Text(state.value.errorMessage.orEmpty(), color = Color.White) }
            }
        } else {
            // Both the tab list and the active tab are computed from whether creator posts exist,
            // so they change with the data.
            val tabs = playlistDetailTabIds(playlist.creatorPosts.isNotEmpty())
            val activeTab = selectedPlaylistDetailTab(selectedTab.intValue, playlist.creatorPosts.isNotEmpty())
            LazyColumn(Modifier.fillMaxSize(), state = listState) {
                // Fixed string keys keep these rows' identity stable while the tab content below
                // them changes.
                item(key = "header") { PlaylistReferenceHeader(playlist) }
                item(key = "owner") { CollectionOwnerSection(playlist, state.value, vm, onOpenProfile) }
                item(key = "distribution") { Box(Modifier.padding(16.dp)) { PlaylistRatingDistribution(playlist) } }
                item(key = "tabs") {
                    // TabRow wants a position, so the active id is looked up in tabs. For example,
                    // if tabs were [0, 2, 3], id 2 would be position 1. Tapping a tab stores its
                    // id, not its position.
                    TabRow(selectedTabIndex = tabs.indexOf(activeTab), containerColor = PlaylistInk) {
                        tabs.forEach { id ->
                            Tab(selected = id == activeTab, onClick = { selectedTab.intValue = id }, text = { Text(collectionTabLabel(id)) })
                        }
                    }
                }
                // Only the active tab's rows join the list. Ids 0, 1 and 2 are titles, creator
                // posts and comments; every other id shows related content.
                when (activeTab) {
                    0 -> {
                        // Lazy list keys must be unique, so a titleUid repeated within
                        // playlist.items makes the list fail.
                        items(playlist.items, key = { "title-${it.titleUid}" }) { item ->
                            Row(
                                Modifier.fillMaxWidth().clickable {
                                    // The open is recorded with the view model before navigating
                                    // away.
                                    vm.recordDetailOpen(item.titleUid)
                                    onOpenDetails(item.titleUid)
                                }.padding(horizontal = 16.dp, vertical = 8.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                            ) {
                                MovieBoxImage("collection-poster-${item.titleUid}", item.title, Modifier.width(64.dp).height(96.dp), remoteUrl = item.posterUrl)
                                Column(Modifier.weight(1f)) {
                                    Text(item.title, color = Color.White, fontWeight = FontWeight.Bold, maxLines = 2)
                                    item.year?.let { Text(it.toPersianDigits(), color = Color(0xFF9C9CB5)) }
                                    item.creatorNote?.let { Text(it, color = Color(0xFFC9C9DC), maxLines = 3) }
                                }
                                // The attribution session id is read at tap time, so each play
                                // carries the current session along with the playlist uid.
                                IconButton(onClick = { onPlay(item.titleUid, playlist.playlistUid, vm.currentAttributionSessionId()) }) {
                                    Icon(Icons.Filled.PlayArrow, contentDescription = "پخش", tint = Color.White)
                                }
                                if (playlist.isOwner) IconButton(onClick = { vm.removeItem(item.titleUid) }) {
                                    Icon(Icons.Filled.Delete, contentDescription = "حذف از فهرست", tint = Color(0xFFFF8A80))
                                }
                            }
                        }
                        // The button exists only while the titles' pagination reports more;
                        // tapping it asks the view model for the next page.
                        if (playlist.pagination.hasMore) item(key = "more-titles") {
                            TextButton(onClick = { vm.loadMoreTitles() }, modifier = Modifier.fillMaxWidth()) { Text("عنوان‌های بیشتر") }
                        }
                    }
                    1 -> items(playlist.creatorPosts, key = { "post-${it.creatorPostUid}" }) { post ->
                        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            // A post's title is an optional reference; when present, its own title
                            // field is shown above the body.
                            post.title?.let { Text(it.title, color = Color(0xFFFFC85C), fontWeight = FontWeight.Bold) }
                            Text(post.body, color = Color.White)
                            // Reactions on a post are always enabled, unlike the playlist's
                            // reactions, which depend on its visibility.
                            ReactionRow(post.myReaction, post.likesCount, post.dislikesCount, true) { vm.reactToCreatorPost(post.creatorPostUid, it) }
                            // Post comments get no reply target, so they render without a reply
                            // field.
                            post.comments.forEach { CommentRow(it, vm, null) }
                            // Sends the text as a comment on this post rather than on the
                            // playlist.
                            CommentField("نظر دربارهٔ این نوشته") { vm.addCreatorPostComment(post.creatorPostUid, it) }
                        }
                    }
                    2 -> {
                        item(key = "composer") {
                            Box(Modifier.padding(16.dp)) {
                                // The composer shares the screen's error message and rates the
                                // playlist through vm.rate. Publishing hands the body and a done
                                // callback to the view model.
                                PlaylistCommentComposer(playlist, state.value.errorMessage, vm::rate) { body, done -> vm.publishRootComment(body, done) }
                            }
                        }
                        // Comments tied to a creator post are left out here, since they already
                        // appear under their post. Passing the playlist gives each of these rows a
                        // reply field.
                        items(playlist.comments.filter { it.creatorPostUid == null }, key = { "comment-${it.commentUid}" }) { comment ->
                            Column(Modifier.padding(horizontal = 16.dp)) { CommentRow(comment, vm, playlist) }
                        }
                        if (playlist.commentsPagination.hasMore) item(key = "more-comments") {
                            TextButton(onClick = { vm.loadMoreComments() }, modifier = Modifier.fillMaxWidth()) { Text("نظرهای بیشتر") }
                        }
                    }
                    else -> {
                        // A kind containing "SHORT" (the match is case-sensitive) opens the shorts
                        // viewer; every other kind opens the related content page.
                        items(related, key = { "related-${it.uid}" }) { content ->
                            Text(
                                content.title,
                                Modifier.fillMaxWidth().clickable {
                                    if (content.kind.contains("SHORT")) onOpenShorts(content.uid) else onOpenRelated(content.uid)
                                }.padding(16.dp),
                                color = Color.White,
                            )
                        }
                        // The view-all button shows if anything related is listed or more pages
                        // exist, so it is hidden only when both conditions are false.
                        if (related.isNotEmpty() || relatedPagination.hasMore) item(key = "related-all") {
                            TextButton(onClick = onViewAllRelated, modifier = Modifier.fillMaxWidth()) { Text("همهٔ مطالب مرتبط") }
                        }
                    }
                }
            }
            // Each menu action closes the menu first. Edit and write then open their sheet, and
            // delete leaves the screen only when the view model reports true.
            if (managementMenu.value) PlaylistManagementMenuSheet(
                onDismiss = { managementMenu.value = false },
                onEdit = { managementMenu.value = false; sheet.value = "edit" },
                onWrite = { managementMenu.value = false; sheet.value = "write" },
                onDelete = { managementMenu.value = false; vm.deleteOwnedPlaylist { if (it) onBack() } },
            )
            // The edit draft is built from the current playlist. A missing description becomes
            // empty, a null commentsEnabled counts as enabled, and each item keeps its note, title
            // and poster, with a missing poster becoming an empty string.
            when (sheet.value) {
                "edit" -> PlaylistEditorSheet(
                    draft = UserPlaylistDraft(
                        playlist.title, playlist.visibility, description = playlist.description.orEmpty(),
                        commentsEnabled = playlist.commentsEnabled != false,
                        items = playlist.items.map { PlaylistDraftItem(it.titleUid, it.creatorNote, it.title, it.posterUrl.orEmpty()) },
                    ),
                    editing = true,
                    error = state.value.errorMessage,
                    onDismiss = { sheet.value = null },
                    onSave = { draft, done -> vm.saveOwnedPlaylist(draft, done) },
                )
                "write" -> {
                    // rememberSaveable keeps the chosen title across recreation, but only while
                    // the write sheet stays composed. If no title is picked, the post is published
                    // with a null title.
                    val title = rememberSaveable { mutableStateOf<String?>(null) }
                    PlaylistWritingSheet(
                        error = state.value.errorMessage,
                        onDismiss = { sheet.value = null },
                        titleOptions = playlist.items,
                        onTitleSelected = { title.value = it },
                        onPublish = { body, done -> vm.publishCreatorPost(body, title.value, done) },
                    )
                }
            }
        }
        // Placed after the content so it draws over the list, and outside the playlist check so
        // back stays reachable while loading or after an error.
        CollectionTopBar(listState, onBack, state, managementMenu)
    }
}

/** The top bar's content: back, the title once the cover has scrolled away, and the owner's menu. */
@Composable
internal fun CollectionTopBarContent(
    onBack: () -> Unit,
    pastCover: androidx.compose.runtime.State<Boolean>,
    state: androidx.compose.runtime.State<PublicPlaylistUiState>,
    managementMenu: androidx.compose.runtime.MutableState<Boolean>,
) {
    val playlist = state.value.playlist
    Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "بازگشت", tint = Color.White) }
        // The title appears only once pastCover is true. Before that, the slot stays empty but
        // still takes the remaining width, which keeps the menu at the end of the row.
        Text(if (pastCover.value) playlist?.title.orEmpty() else "", Modifier.weight(1f), color = Color.White, maxLines = 1)
        // The menu shows only to the owner of a playlist that is not app-owned and has no
        // editorial metadata. It is disabled while a management action runs.
        if (playlist != null && playlist.isOwner && !playlist.ownerIsApp && playlist.editorialMetadata == null) {
            IconButton(onClick = { managementMenu.value = true }, enabled = !state.value.managementBusy) {
                Icon(Icons.Filled.MoreVert, contentDescription = "مدیریت پلی‌لیست", tint = Color.White)
            }
        }
    }
}

/** The owner (opens their profile; follow, or fetch the profile again), the counts, the reactions and the save toggle. */
@Composable
private fun CollectionOwnerSection(
    playlist: SocialPlaylistDetail,
    state: PublicPlaylistUiState,
    vm: PublicPlaylistViewModel,
    onOpenProfile: (String) -> Unit,
) {
    Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The name is tappable only when an owner uid exists; a null display name shows as
            // empty text.
            Text(
                playlist.ownerDisplayName.orEmpty(),
                Modifier.weight(1f).clickable(enabled = playlist.ownerUserUid != null) { playlist.ownerUserUid?.let(onOpenProfile) },
                color = Color.White,
                fontWeight = FontWeight.Bold,
            )
            val owner = state.ownerProfile
            // There is no follow control on the user's own playlist, on an app-owned one, or on
            // one without an owner uid.
            if (!playlist.isOwner && playlist.ownerUserUid != null && !playlist.ownerIsApp) {
                // With the owner's profile loaded, the button toggles follow; without it, the same
                // slot retries fetching the profile. Both are disabled while an owner request
                // runs.
                if (owner != null) OutlinedButton(onClick = vm::toggleOwnerFollow, enabled = !state.ownerBusy) { PlaylistOwnerFollowLabel(owner) }
                else OutlinedButton(onClick = vm::retryOwnerProfile, enabled = !state.ownerBusy) { PlaylistOwnerFetchLabel(state.ownerBusy) }
            }
        }
        Text(
            "${playlist.viewsCount.toPersianDigits()} بازدید · ${playlist.savesCount.toPersianDigits()} ذخیره · ${playlist.commentsCount.toPersianDigits()} نظر",
            color = Color(0xFF9C9CB5),
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Playlist reactions are enabled by visibility through canRateOrReactToPlaylist. The
            // save toggle uses its own check, on visibility and the current saved state.
            ReactionRow(playlist.myReaction, playlist.likesCount, playlist.dislikesCount, canRateOrReactToPlaylist(playlist.visibility), vm::react)
            IconButton(onClick = vm::toggleSave, enabled = canTogglePlaylistSave(playlist.visibility, playlist.isSaved)) {
                Icon(if (playlist.isSaved) Icons.Filled.Bookmark else Icons.Filled.BookmarkBorder, contentDescription = "ذخیره", tint = Color(0xFFFFC85C))
            }
        }
        // The same error message also reaches the comment composer and the sheets, so it can show
        // in more than one place.
        state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}

/** Like and dislike with their counts; tapping the chosen one again sends NONE. */
@Composable
private fun ReactionRow(mine: String?, likes: Int, dislikes: Int, enabled: Boolean, onReact: (String) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Tapping the current choice sends NONE to clear it; tapping the other sends it directly.
        // For example, with mine as LIKE, dislike sends DISLIKE. Any mine value other than LIKE or
        // DISLIKE, including null, highlights neither button.
        IconButton(onClick = { onReact(if (mine == "LIKE") "NONE" else "LIKE") }, enabled = enabled) {
            Icon(Icons.Filled.ThumbUp, contentDescription = "پسندیدم", tint = if (mine == "LIKE") Color(0xFF7CE3A1) else Color(0xFF73738D))
        }
        Text(likes.toPersianDigits(), color = Color.White)
        IconButton(onClick = { onReact(if (mine == "DISLIKE") "NONE" else "DISLIKE") }, enabled = enabled) {
            Icon(Icons.Filled.ThumbDown, contentDescription = "نپسندیدم", tint = if (mine == "DISLIKE") Color(0xFFFF8A80) else Color(0xFF73738D))
        }
        Text(dislikes.toPersianDigits(), color = Color.White)
    }
}

/** One comment with its author, stars (rate it), its replies, and for the playlist's own comments a reply field. */
@Composable
private fun CommentRow(comment: SocialPlaylistComment, vm: PublicPlaylistViewModel, replyTo: SocialPlaylistDetail?) {
    Column(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(comment.author.displayName, color = Color(0xFFC9C9DC), fontWeight = FontWeight.Bold)
        Text(comment.body, color = Color.White)
        // Five star buttons: with myRating 3, stars 1 to 3 are filled, and a null rating counts as
        // 0. Tapping star n sends n, so a rating cannot be cleared here.
        Row(verticalAlignment = Alignment.CenterVertically) {
            (1..5).forEach { value ->
                IconButton(onClick = { vm.rateComment(comment.commentUid, value) }, modifier = Modifier.size(30.dp)) {
                    Icon(
                        if (value <= (comment.myRating ?: 0)) Icons.Filled.Star else Icons.Filled.StarBorder,
                        contentDescription = "$value ستاره",
                        tint = Color(if (value <= (comment.myRating ?: 0)) 0xFFFFB62B else 0xFF73738D),
                    )
                }
            }
            Text("${comment.ratingCount.toPersianDigits()} رأی", color = Color(0xFF9C9CB5))
        }
        // Replies render recursively with no reply target, each level indented 20dp further, so
        // only the comments given a playlist get a reply field.
        Column(Modifier.padding(start = 20.dp)) { comment.replies.forEach { CommentRow(it, vm, null) } }
        // A null commentsEnabled counts as enabled; only an explicit false hides the reply field.
        if (replyTo != null && replyTo.commentsEnabled != false) {
            val body = remember { mutableStateOf("") }
            val composerFor = remember { mutableStateOf<String?>(comment.commentUid) }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Input is cut to its first 2000 characters on each change.
                OutlinedTextField(body.value, { body.value = it.take(2000) }, Modifier.weight(1f), placeholder = { Text("پاسخ") }, singleLine = true)
                // If the submit button passes no parent, the reply goes to this comment.
                PlaylistCommentsSubmitButton({ text, parent -> vm.addComment(text, parent ?: comment.commentUid) }, body, composerFor)
            }
        }
    }
}

/** A one-line field whose send button hands the trimmed text on and clears it. */
@Composable
private fun CommentField(hint: String, onSend: (String) -> Unit) {
    val body = remember { mutableStateOf("") }
    // No parent is set here, and the callback ignores any parent it receives.
    val composerFor = remember { mutableStateOf<String?>(null) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(body.value, { body.value = it.take(2000) }, Modifier.weight(1f), placeholder = { Text(hint) }, singleLine = true)
        PlaylistCommentsSubmitButton({ text, _ -> onSend(text) }, body, composerFor)
    }
}

/** The screen's background, the same ink as the playlist visuals. */
private val PlaylistInk = Color(0xFF080B14)

/**
 * Ids 0, 1 and 2 have their own labels. Any other id, such as 3, gets the related-content label,
 * matching the else branch in the list.
 */
private fun collectionTabLabel(id: Int): String = when (id) {
    0 -> "عنوان‌ها"
    1 -> "نوشته‌های سازنده"
    2 -> "نظرها"
    else -> "مطالب مرتبط"
}
