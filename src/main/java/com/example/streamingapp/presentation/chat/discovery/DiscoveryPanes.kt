/*
 * The panes the people discovery content switches between: the activity feed of one scope (with
 * its search bar, filter and follow-request buttons and paging), the watch-together pane (online
 * watchers and active watch chats), live groups, trending and recommended groups, an open live
 * session with its chat, plus the rows and cards they share: a searched person, a review of the
 * feed, a person card, a group card, the section switcher and an empty state. Panes hold no state
 * beyond the search field; every action goes back through the callbacks.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.FilterList
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Badge
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.stringResource
import com.example.streamingapp.R
import com.example.streamingapp.domain.model.social.ActiveWatchChat
import com.example.streamingapp.domain.model.social.DiscoverySection
import com.example.streamingapp.domain.model.social.DiscoveryTitle
import com.example.streamingapp.domain.model.social.FollowingActivityItem
import com.example.streamingapp.domain.model.social.OnlineWatcher
import com.example.streamingapp.domain.model.social.PublicGroupDiscovery
import com.example.streamingapp.domain.model.social.PublicLiveSession
import com.example.streamingapp.domain.model.social.SocialPersonCard
import com.example.streamingapp.domain.model.social.SocialReviewFeedItem
import com.example.streamingapp.presentation.chat.ProfilePlaylistRow
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.theme.LocalMovieBoxColors

/**
 * The activity feed of one scope ("following" or "public"): the header slot, a search bar that
 * opens from its icon, the filter, follow-request and settings buttons, the posts, and a button
 * for the next page while the server reports more.
 */
@Composable
internal fun DiscoveryActivityPane(
    state: PeopleDiscoveryUiState,
    scope: String,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    onSelectSection: (DiscoverySection) -> Unit,
    onOpenPlaylist: (String) -> Unit,
    onOpenTitle: (String) -> Unit,
    onClearSelection: () -> Unit,
    onOpenFilters: () -> Unit,
    onOpenRequests: () -> Unit,
    onFollow: (String) -> Unit,
    onAcceptRequest: (String) -> Unit,
    onUnfollow: (String) -> Unit,
    onReact: (String, FollowingActivityItem) -> Unit,
    query: String,
    searchExpanded: Boolean,
    onToggleSearch: () -> Unit,
    onQueryChange: (String) -> Unit,
    onClearSearch: () -> Unit,
    onOpenSettings: () -> Unit,
    onReply: ((FollowingActivityItem, String) -> Unit)? = null,
    onDelete: ((FollowingActivityItem) -> Unit)? = null,
    onOpenProfile: (String) -> Unit = {},
    header: @Composable () -> Unit,
) {
    // The scope string chooses the list: "following" gives the following feed, and any other value
    // gives the public feed. me is the viewer's own uid, used to hide their own follow button and
    // filter them out of broad people.
    val activities = if (scope == "following") state.followingActivity else state.publicActivity
    val me = state.socialProfile.userUid
    // Order from top to bottom: header, toolbar, search field and results, incoming requests,
    // selected watcher, section error, the public extras, posts, the empty state and load more.
    LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { header() }
        item {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onToggleSearch) { Icon(Icons.Outlined.Search, contentDescription = "جستجوی افراد") }
                IconButton(onClick = onOpenFilters) { Icon(Icons.Outlined.FilterList, contentDescription = "فیلترها") }
                IconButton(onClick = onOpenRequests) {
                    // The badge shows the number of incoming follow requests, and only when there
                    // is at least one.
                    BadgedBox(badge = {
                        if (state.incomingFollowRequests.isNotEmpty()) Badge { Text(state.incomingFollowRequests.size.toString()) }
                    }) { Icon(Icons.Outlined.PersonAdd, contentDescription = "درخواست‌های دنبال‌کردن") }
                }
                IconButton(onClick = onRefresh) { Icon(Icons.Outlined.Refresh, contentDescription = "به‌روزرسانی") }
                // A weighted empty box takes the spare width, pushing the settings button to the
                // end edge.
                Box(Modifier.weight(1f))
                IconButton(onClick = onOpenSettings) { Icon(Icons.Outlined.Settings, contentDescription = "تنظیمات کشف") }
            }
        }
        // The field appears only while the search is expanded. Its text is the query passed in, so
        // collapsing the search does not clear the query or its results.
        if (searchExpanded) item {
            OutlinedTextField(
                value = query,
                onValueChange = onQueryChange,
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                placeholder = { Text("نام یا شناسه") },
                trailingIcon = { IconButton(onClick = onClearSearch) { Icon(Icons.Outlined.Close, contentDescription = "پاک کردن") } },
            )
        }
        // The hint shows for a query with text but fewer than two characters after trimming. For
        // example, " a " trims to "a" and shows the hint, while "ab" shows results. A query of
        // only spaces shows neither.
        if (query.isNotBlank() && query.trim().length < 2) item { Text(stringResource(R.string.people_search_min_hint), color = MaterialTheme.colorScheme.onSurfaceVariant) }
        // Results are listed even while the searching text shows above them. The "person-" key
        // prefix keeps these keys apart from the "broad-" keys of the same users, since one lazy
        // list has a single key space.
        if (query.trim().length >= 2) {
            if (state.isSearching) item { Text("در حال جستجو…", color = MaterialTheme.colorScheme.onSurfaceVariant) }
            items(state.searchResults, key = { "person-${it.userUid}" }) { person ->
                PersonCard(person.userUid, person.displayName, person.avatarUrl, person.reasonLabel, person.isOnline,
                    person.activityLabel, onOpenProfile, person.representativeTitles)
            }
        }
        // Incoming follow requests are listed in the feed itself. Accepting goes by
        // followRequestUid, and tapping the text opens the requester's profile by userUid.
        items(state.incomingFollowRequests, key = { "request-${it.followRequestUid}" }) { request ->
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("${request.displayName} می‌خواهد شما را دنبال کند", modifier = Modifier.weight(1f).clickable { onOpenProfile(request.userUid) })
                TextButton(onClick = { onAcceptRequest(request.followRequestUid) }) { Text("پذیرش") }
            }
        }
        // A watcher chosen elsewhere is shown with its current title, and the close button hands
        // back to onClearSelection.
        state.selectedWatcher?.let { watcher ->
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("${watcher.displayName} • ${watcher.currentTitle.title}", modifier = Modifier.weight(1f))
                    IconButton(onClick = onClearSelection) { Icon(Icons.Outlined.Close, contentDescription = "بستن") }
                }
            }
        }
        // Errors are looked up by the scope followed by "_activity", for example
        // "public_activity". Retry calls the same onRefresh as the toolbar.
        state.sectionErrors["${scope}_activity"]?.let { error ->
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(error, color = MaterialTheme.colorScheme.error, modifier = Modifier.weight(1f))
                    TextButton(onClick = onRefresh) { Text("تلاش دوباره") }
                }
            }
        }
        if (scope == "public") {
            // The public scope also lists the broad people, public playlists and review feeds.
            if (state.broadPeople.isNotEmpty()) item { Text("افراد برای کشف", fontWeight = FontWeight.Bold) }
            // The viewer is filtered out of the broad people. The heading above is checked on the
            // unfiltered list.
            items(state.broadPeople.filterNot { it.userUid == me }, key = { "broad-${it.userUid}" }) { person ->
                PersonCard(person.userUid, person.displayName, person.avatarUrl, person.reasonLabel, person.isOnline,
                    person.activityLabel, onOpenProfile, person.representativeTitles)
            }
            if (state.publicPlaylists.isNotEmpty()) item { Text("پلی‌لیست‌های عمومی", fontWeight = FontWeight.Bold) }
            items(state.publicPlaylists, key = { "playlist-${it.playlistUid}" }) { ProfilePlaylistRow(it, onOpenPlaylist) }
            if (state.reviewFeed.isNotEmpty()) item { Text("نقدها", fontWeight = FontWeight.Bold) }
            // A review card's author opens a profile, and its subject opens a playlist or a title.
            items(state.reviewFeed, key = { "review-${it.reviewUid}" }) { ReviewFeedCard(it, onOpenPlaylist, onOpenTitle, onOpenProfile) }
        }
        items(activities, key = { "activity-${it.activityUid}" }) { event ->
            val actor = event.actor.userUid
            // A per-card status in cardFollowStatuses takes priority over the status the post
            // carries, so a follow change made on this screen shows before the feed reloads.
            val status = state.cardFollowStatuses[actor] ?: event.actor.followStatus
            // For the post's follow button, ACCEPTED or PENDING unfollows, which also withdraws a
            // pending request; any other status follows. The button is hidden on the viewer's own
            // posts and busy while the actor is in followingUserUids. Without onReply, replies are
            // turned off and a no-op is passed. Likes are sent with this pane's scope.
            CinematicActivityPost(
                event = event,
                onProfile = onOpenProfile,
                onPlaylist = onOpenPlaylist,
                onTitle = onOpenTitle,
                onFollow = { if (status == "ACCEPTED" || status == "PENDING") onUnfollow(actor) else onFollow(actor) },
                showFollow = actor != me,
                following = status == "ACCEPTED",
                followBusy = actor in state.followingUserUids,
                onReply = onReply ?: { _, _ -> },
                replying = event.activityUid in state.replyingActivityUids,
                replyError = state.activityReplyErrors[event.activityUid],
                localReplies = state.activityLocalReplies[event.activityUid].orEmpty(),
                onDelete = onDelete,
                currentUserUid = me,
                canReply = onReply != null,
                onLike = { onReact(scope, it) },
                reactingActivityUids = state.reactingActivityUids,
            )
        }
        // The empty state needs an empty list, no load running for this scope and no error for it.
        // This keeps an error or a first load from reading as having no activity. Its button
        // switches to the nearby-tastes section.
        if (activities.isEmpty() && scope !in state.loadingActivityScopes && state.sectionErrors["${scope}_activity"] == null) item {
            DiscoveryEmptyState(
                "فعالیتی نیست",
                if (scope == "following") "افرادی را دنبال کنید تا فعالیتشان اینجا بیاید." else "هنوز فعالیت عمومی‌ای نیست.",
            )
            TextButton(onClick = { onSelectSection(DiscoverySection.NEARBY_TASTES) }) { Text("کشف افراد هم‌سلیقه") }
        }
        // A missing entry in activityHasMore counts as no more pages. While this scope loads, the
        // button is disabled and shows loading text, which keeps a second page request from
        // starting.
        if (state.activityHasMore[scope] == true) item {
            OutlinedButton(onClick = onLoadMore, enabled = scope !in state.loadingActivityScopes, modifier = Modifier.fillMaxWidth()) {
                Text(if (scope in state.loadingActivityScopes) "در حال بارگذاری…" else "فعالیت‌های بیشتر")
            }
        }
    }
}

/** Online watchers one can ask to watch with, then the watch chats already running. */
@Composable
internal fun DiscoveryWatchPane(
    watchers: List<OnlineWatcher>,
    activeChats: List<ActiveWatchChat>,
    onOpenProfile: (String) -> Unit,
    onRequest: (String) -> Unit,
    onOpenDirectChat: (String) -> Unit,
) {
    // The pane has a watchers heading and row, then the running watch chats, or an empty state
    // when both lists are empty.
    LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        if (watchers.isNotEmpty()) {
            item { Text("در حال تماشا", fontWeight = FontWeight.Bold) }
            item {
                // WatchPaneItemContent builds one item body that is reused for each index. Items
                // are keyed by sessionPublicUid, so a repeated session uid throws.
                val content = WatchPaneItemContent(watchers, onRequest, onOpenProfile)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    items(watchers.size, key = { watchers[it].sessionPublicUid }) { content(this, it) }
                }
            }
        }
        if (activeChats.isNotEmpty()) {
            item { Text("تماشای مشترک فعال", fontWeight = FontWeight.Bold) }
            // A tap on an active watch chat opens the direct chat by its chatPublicUid.
            val content = ChatWatcherItemContent(activeChats) { onOpenDirectChat(it.chatPublicUid) }
            items(activeChats.size, key = { activeChats[it].chatPublicUid }) { content(this, it) }
        }
        if (watchers.isEmpty() && activeChats.isEmpty()) item {
            DiscoveryEmptyState("کسی آنلاین نیست", "وقتی کسی فیلمی را عمومی تماشا کند اینجا می‌آید.")
        }
    }
}

/** Trending groups, then the ones recommended for the viewer; a tap joins the group. */
@Composable
internal fun RecommendedGroups(
    trending: List<PublicGroupDiscovery>,
    recommended: List<PublicGroupDiscovery>,
    onJoin: (String) -> Unit,
) {
    // With both lists empty, the empty state is drawn in place of the list and the function
    // returns.
    if (trending.isEmpty() && recommended.isEmpty()) {
        DiscoveryEmptyState("گروهی پیدا نشد", "گروه‌های عمومی اینجا پیشنهاد می‌شوند.")
        return
    }
    LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        if (trending.isNotEmpty()) item { Text("گروه‌های پرطرفدار", fontWeight = FontWeight.Bold) }
        // The "trending-" and "recommended-" key prefixes let one group appear in both lists
        // without a duplicate key.
        items(trending, key = { "trending-${it.groupPublicUid}" }) { PublicGroupCard(it, onJoin) }
        if (recommended.isNotEmpty()) item { Text("پیشنهاد برای شما", fontWeight = FontWeight.Bold) }
        items(recommended, key = { "recommended-${it.groupPublicUid}" }) { PublicGroupCard(it, onJoin) }
    }
}

/** A public group: its name, description, member count and membership. */
@Composable
internal fun PublicGroupCard(group: PublicGroupDiscovery, onOpen: (String) -> Unit) {
    val colors = LocalMovieBoxColors.current
    // The whole card is clickable and hands the group's public uid to onOpen, which
    // RecommendedGroups wires to joining.
    Column(
        Modifier.fillMaxWidth().clickable { onOpen(group.groupPublicUid) }.padding(vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(group.name, fontWeight = FontWeight.Bold)
        if (group.publicDescription.isNotBlank()) Text(group.publicDescription, color = colors.textSecondary, maxLines = 2)
        // The member count is always shown. The membership note is added only when membershipState
        // is exactly "member".
        Text(
            "${group.memberCount} عضو" + if (group.membershipState == "member") " • عضو هستید" else "",
            color = colors.socialAccent,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

/**
 * The open live session: what is playing and where, the chat messages, and a draft field that sends
 * to the group when chatting is allowed, or a join button otherwise.
 */
@Composable
internal fun LivePlaybackPane(state: PeopleDiscoveryUiState, viewModel: PeopleDiscoveryViewModel) {
    // With no active live session the pane returns without drawing anything.
    val session = state.activeLiveSession ?: return
    val colors = LocalMovieBoxColors.current
    Column(Modifier.fillMaxSize().padding(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(session.title.title, fontWeight = FontWeight.Bold)
                Text("${session.groupName} • ${session.viewerCount} بیننده", color = colors.textSecondary)
            }
            IconButton(onClick = viewModel::closeLiveSession) { Icon(Icons.Outlined.Close, contentDescription = "بستن") }
        }
        // The weight gives the message list all the height left between the session header and the
        // input row.
        LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            items(session.messages, key = { it.publicUid }) { message ->
                Text(
                    "${message.displayName}: ${message.content}",
                    color = if (message.isMine) colors.socialAccent else colors.textPrimary,
                )
            }
        }
        // When chatting is allowed the draft field shows; otherwise a joinable session shows the
        // join button, and a session that is neither shows no input. Send stays disabled for a
        // blank draft.
        if (session.mayChat) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = state.liveChatDraft,
                    onValueChange = viewModel::updateLiveChatDraft,
                    modifier = Modifier.weight(1f),
                    singleLine = true,
                    placeholder = { Text("پیام به گروه") },
                )
                TextButton(onClick = viewModel::sendLiveChatDraft, enabled = state.liveChatDraft.isNotBlank()) { Text("ارسال") }
            }
        } else if (session.joinable) {
            OutlinedButton(onClick = viewModel::joinCurrentGroup, modifier = Modifier.fillMaxWidth()) { Text("پیوستن به گروه") }
        }
    }
}

/**
 * One searched person: avatar and name open the profile; the primary button asks to chat (or,
 * for a blocked person, only says so), the secondary one follows or unfollows by the relationship.
 */
@Composable
internal fun PersonRow(
    profile: SocialPersonCard,
    relationship: String?,
    blocked: Boolean,
    onPrimary: () -> Unit,
    onSecondary: () -> Unit,
    onOpen: () -> Unit,
) {
    // Only the avatar and name part opens the profile; the two buttons beside it take their own
    // taps.
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Row(Modifier.weight(1f).clickable(onClick = onOpen), verticalAlignment = Alignment.CenterVertically) {
            MovieBoxImage(profile.userUid, profile.displayName, Modifier.size(44.dp).clip(CircleShape), remoteUrl = profile.avatarUrl)
            Column(Modifier.padding(horizontal = 10.dp)) {
                Text(profile.displayName, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The left-to-right mark keeps the @handle in order inside right-to-left text.
                profile.username?.let { Text("\u200e@$it", style = MaterialTheme.typography.labelSmall) }
            }
        }
        // A blocked person gets a disabled primary button whose label says they are blocked, in
        // place of the chat label.
        TextButton(onClick = onPrimary, enabled = !blocked) { Text(if (blocked) "مسدود" else "گفتگو") }
        // The secondary label follows the relationship: ACCEPTED offers unfollowing, PENDING
        // offers cancelling the request, and anything else, null included, offers following.
        TextButton(onClick = onSecondary) {
            Text(
                when (relationship) {
                    "ACCEPTED" -> "لغو دنبال‌کردن"
                    "PENDING" -> "لغو درخواست"
                    else -> "دنبال کردن"
                }
            )
        }
    }
}

/** A person of the search results: avatar, name, reason and what they watch; a tap opens them. */
@Composable
internal fun PersonCard(
    userUid: String,
    displayName: String,
    avatarUrl: String,
    reasonLabel: String,
    isOnline: Boolean,
    activityLabel: String?,
    onOpenProfile: (String) -> Unit,
    titles: List<DiscoveryTitle>,
) {
    val colors = LocalMovieBoxColors.current
    // The whole row opens the profile by userUid, and clickable before padding makes the padding
    // part of the touch area.
    Row(Modifier.fillMaxWidth().clickable { onOpenProfile(userUid) }.padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        MovieBoxImage(userUid, displayName, Modifier.size(44.dp).clip(CircleShape), remoteUrl = avatarUrl)
        Column(Modifier.padding(horizontal = 10.dp)) {
            // An online person gets a trailing bullet after the name.
            Text(displayName + if (isOnline) " •" else "", fontWeight = FontWeight.Bold, maxLines = 1)
            // The activity label wins over the reason label whenever it is not null.
            Text(activityLabel ?: reasonLabel, color = colors.textSecondary, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // At most three titles are named, joined with an Arabic comma, on one line.
            if (titles.isNotEmpty()) Text(titles.take(3).joinToString("، ") { it.title }, style = MaterialTheme.typography.labelSmall, maxLines = 1)
        }
    }
}

/** A review of the feed: author, what it is about, and the text; taps open the author or subject. */
@Composable
internal fun ReviewFeedCard(
    item: SocialReviewFeedItem,
    onOpenPlaylist: (String) -> Unit,
    onOpenTitle: (String) -> Unit,
    onOpenProfile: (String) -> Unit,
) {
    val colors = LocalMovieBoxColors.current
    Column(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Only the author's name opens the profile, not the whole card.
        Text(item.author.displayName, fontWeight = FontWeight.Bold, modifier = Modifier.clickable { onOpenProfile(item.author.userUid) })
        Text(
            "${item.context.label}: ${item.context.title}",
            color = colors.socialAccent,
            modifier = Modifier.clickable {
                // A playlist uid wins over a title uid; when both are null the tap does nothing.
                item.context.playlistUid?.let(onOpenPlaylist) ?: item.context.titleUid?.let(onOpenTitle)
            },
        )
        Text(item.body, color = colors.textPrimary, maxLines = 6, overflow = TextOverflow.Ellipsis)
    }
}

/** The section tabs of people discovery, with the follow-request count on the following tab. */
@Composable
internal fun PeopleSectionSwitcher(state: PeopleDiscoveryUiState, viewModel: PeopleDiscoveryViewModel) {
    // There is one tab for each DiscoverySection entry, in declaration order. Only the
    // following-activity tab carries a badge, which is the number of incoming follow requests.
    DiscoveryNeonTabs(
        sections = DiscoverySection.entries,
        selected = state.selectedSection,
        label = ::sectionLabel,
        onSelect = viewModel::selectSection,
        badgeCount = { if (it == DiscoverySection.FOLLOWING_ACTIVITY) state.incomingFollowRequests.size else 0 },
    )
}

/** The tab label of each discovery section. */
internal fun sectionLabel(section: DiscoverySection): String = when (section) {
    // The when is exhaustive over DiscoverySection with no else, so a new section does not compile
    // until it has a label here.
    DiscoverySection.COMPATIBLE_PEOPLE -> "فعالیت عمومی"
    DiscoverySection.FOLLOWING_ACTIVITY -> "دنبال‌شده‌ها"
    DiscoverySection.NEARBY_TASTES -> "هم‌سلیقه‌ها"
    DiscoverySection.ONLINE_WATCHERS -> "تماشای مشترک"
    DiscoverySection.TRENDING_USERS -> "پرطرفدارها"
    DiscoverySection.RECOMMENDED_GROUPS -> "گروه‌ها"
    DiscoverySection.LIVE_GROUPS -> "پخش زنده"
    DiscoverySection.PUBLIC_LISTS -> "پلی‌لیست‌ها"
    DiscoverySection.FOLLOWERS -> "دنبال‌کنندگان"
}

/** A centred title and hint for a pane with nothing to show. */
@Composable
internal fun DiscoveryEmptyState(title: String, subtitle: String) {
    // The column fills the width with 24dp padding, and the bold title sits above the muted hint.
    Column(Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(title, fontWeight = FontWeight.Bold)
        Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
