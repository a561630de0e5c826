/*
 * Builds the chat info screen from ChatDetails and picks one of two layouts. Group chats get a
 * LazyColumn built here: back bar, identity header, bio, tab strip, then the selected tab's
 * content. Direct chats are handed whole to DirectChatProfileInfo, which mixes the peer's social
 * profile with lists taken from the chat. chatIdentity turns the details into one ChatIdentity
 * that both layouts read for name, avatar and headline. The caller owns the selected tab, and
 * every action leaves through a callback; the only state held here is whether the back bar's menu
 * is open. The smaller composables further down draw the single rows and cards these lists are
 * made of.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ChatBubbleOutline
import androidx.compose.material.icons.filled.PersonAddAlt1
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.chat.ChatDetails
import com.example.streamingapp.domain.model.chat.ChatMovie
import com.example.streamingapp.domain.model.chat.ChatParticipantRole
import com.example.streamingapp.domain.model.chat.ChatType
import com.example.streamingapp.domain.model.chat.GroupMemberActionState
import com.example.streamingapp.domain.model.social.CanonicalSocialProfile
import com.example.streamingapp.domain.model.social.SocialPlaylistSummary
import com.example.streamingapp.domain.model.social.SocialReviewFeedItem
import com.example.streamingapp.domain.model.social.SocialWatchedTitle
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.theme.CinematicCard
import com.example.streamingapp.presentation.theme.LocalMovieBoxColors
import com.example.streamingapp.presentation.theme.MovieBoxColors
import com.example.streamingapp.presentation.theme.toPersianDigits

/**
 * Derives the header identity from the chat details. For a group, the summary supplies every
 * field. The member label uses the larger of memberCount and the number of loaded participants, so
 * a memberCount of 3 with 5 participants shows 5. For other chats, the peer's fields win and the
 * summary fills the gaps. The avatarKey prefix is group- or avatar-, so a group image and a user
 * image with the same uid still get different keys.
 */
fun chatIdentity(details: ChatDetails): ChatIdentity {
    val summary = details.summary
    if (summary.type == ChatType.GROUP) {
        return ChatIdentity(
            stableKey = summary.publicUid,
            imageUrl = summary.avatarUrl,
            localImageKey = "group-${summary.publicUid}",
            title = summary.title,
            publicIdentifier = summary.publicIdentifier.ifBlank { summary.publicUid },
            status = "${(summary.memberCount.coerceAtLeast(details.participants.size)).toPersianDigits()} عضو",
            bio = summary.publicDescription
        )
    }
    // The peer is the first participant whose uid differs from details.currentUserPublicUid. When
    // no such participant exists, for example when only the current user is listed, peer is null.
    // In that case every field below falls back to the summary, and bio becomes an empty string.
    val peer = details.participants.firstOrNull { it.user.publicUid != details.currentUserPublicUid }?.user
    // avatarUrl takes the peer's URL unless it is blank or missing. The headline prefers the
    // username with @ added (username sara gives @sara), then publicIdentifier, then subtitle.
    // lastSeenLabel tries the peer's lastSeenLabel, then publicStatus, then the summary subtitle,
    // skipping blanks at each step.
    return ChatIdentity(
        stableKey = peer?.publicUid ?: summary.publicUid,
        imageUrl = peer?.avatarUrl?.ifBlank { summary.avatarUrl } ?: summary.avatarUrl,
        localImageKey = "avatar-${peer?.publicUid ?: summary.publicUid}",
        title = peer?.displayName ?: summary.title,
        publicIdentifier = peer?.username?.takeIf { it.isNotBlank() }?.let { "@$it" }
            ?: summary.publicIdentifier.ifBlank { summary.subtitle },
        status = peer?.lastSeenLabel.orEmpty().ifBlank { peer?.publicStatus.orEmpty().ifBlank { summary.subtitle } },
        bio = peer?.bio ?: ""
    )
}

/**
 * Stateless apart from the menu flag. The caller must feed the tab chosen through onSelectTab back
 * in as selectedTab, or the view will not change. profile, peerPlaylists, peerWatchHistory,
 * peerActivity, isLoading, onToggleFollow, onOpenPlaylist and onOpenReview are read only by the
 * direct layout. memberActions, currentUserPublicUid, onOpenDirectChat and onRequestChat are read
 * only by the group layout.
 */
@Composable
fun ChatInfoScreen(
    details: ChatDetails,
    selectedTab: ChatInfoTab,
    onBack: () -> Unit,
    onSelectTab: (ChatInfoTab) -> Unit,
    onToggleMute: () -> Unit,
    onToggleBlock: () -> Unit,
    onOpenImage: () -> Unit,
    memberActions: List<GroupMemberActionState>,
    currentUserPublicUid: String,
    onOpenDirectChat: (String) -> Unit,
    onOpenProfile: (String) -> Unit,
    onRequestChat: (String) -> Unit,
    onStartPlayback: (String) -> Unit,
    profile: CanonicalSocialProfile?,
    peerPlaylists: List<SocialPlaylistSummary>,
    peerWatchHistory: List<SocialWatchedTitle>,
    peerActivity: List<SocialReviewFeedItem>,
    isLoading: Boolean,
    onToggleFollow: () -> Unit,
    onOpenPlaylist: (String) -> Unit,
    onOpenReview: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // The identity and both media lists are computed without remember, so they are rebuilt each
    // time this function recomposes.
    val identity = chatIdentity(details)
    val colors = LocalMovieBoxColors.current
    val toWatch = deriveToWatchItems(details)
    // Each section carries a dayStartMs, which becomes part of that section's list key below.
    val watchedSections = groupWatchedByLocalDate(details.playedMovies)

    val isGroup = details.summary.type == ChatType.GROUP
    // remember keeps the menu's open flag across recompositions. The flag starts at false again
    // whenever the screen leaves composition.
    val showMenu = remember { mutableStateOf(false) }
    // Only groups get the MEMBERS tab. This list feeds the tab strip alone; the when below decides
    // what content appears.
    val tabs = if (isGroup) {
        listOf(ChatInfoTab.TO_WATCH, ChatInfoTab.WATCHED, ChatInfoTab.POSTS, ChatInfoTab.MEMBERS)
    } else {
        listOf(ChatInfoTab.TO_WATCH, ChatInfoTab.WATCHED, ChatInfoTab.POSTS)
    }

    // Direct chats return before the group list is built. onMessage is given the same onBack
    // callback, so the message button does exactly what the back button does.
    if (!isGroup) {
        DirectChatProfileInfo(
            details = details,
            identity = identity,
            profile = profile,
            playlists = peerPlaylists,
            watchedTitles = peerWatchHistory,
            activity = peerActivity,
            tab = selectedTab,
            onSelectTab = onSelectTab,
            onBack = onBack,
            onOpenImage = onOpenImage,
            onToggleMute = onToggleMute,
            onToggleBlock = onToggleBlock,
            onToggleFollow = onToggleFollow,
            onMessage = onBack,
            onStartPlayback = onStartPlayback,
            onOpenPlaylist = onOpenPlaylist,
            onOpenReview = onOpenReview,
            loading = isLoading,
            modifier = modifier
        )
        return
    }

    // Group layout. The 16dp side padding is in contentPadding, so every item is inset without
    // adding its own horizontal padding.
    LazyColumn(
        modifier = modifier.testTag("chat_info_screen"),
        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // The fixed items have stable keys, so their positions and state hold while the tab
        // content after them is swapped.
        item(key = "info-back") {
            // The menu flag is hoisted here. The bar reports changes through onShowMenuChange and
            // sees the new value on the next recomposition.
            ChatInfoItemContent(
                onBack = onBack,
                managementOpen = showMenu,
                onToggleMute = onToggleMute,
                onToggleBlock = onToggleBlock,
                details = details
            ).Content()
        }

        item(key = "identity") {
            // participantUid is the first participant whose uid is not currentUserPublicUid. It is
            // null when there is no such participant.
            ChatIdentityHeader(
                details = details,
                identity = identity,
                colors = colors,
                onOpenImage = onOpenImage,
                onOpenProfile = { uid -> onOpenProfile(uid) },
                participantUid = details.participants.firstOrNull { it.user.publicUid != currentUserPublicUid }?.user?.publicUid
            )
        }

        item(key = "bio") {
            ChatBioSection(details = details, identity = identity)
        }

        item(key = "media-tabs") {
            ChatTabsRow(
                tabs = tabs,
                visibleTab = selectedTab,
                onSelectTab = onSelectTab
            )
        }

        // Tab content is emitted as extra items after the four fixed ones, so switching tabs
        // replaces only this tail of the list.
        when (selectedTab) {
            ChatInfoTab.TO_WATCH -> {
                // To-watch titles are laid out two per row, so five items give rows of 2, 2 and 1.
                // The row key joins the content uids with joinToString's default comma separator,
                // giving for example "a, b". LazyColumn requires unique keys, so one content uid
                // must not appear in two rows.
                items(
                    items = toWatch.chunked(2),
                    key = { item -> item.joinToString { it.movie.contentPublicUid } }
                ) { row ->
                    ChatToWatchRow(row, onStartPlayback)
                }
            }

            ChatInfoTab.WATCHED -> {
                // Each date section becomes one item keyed by its dayStartMs, so every section
                // needs a distinct day start.
                watchedSections.forEach { section ->
                    item(key = "date-${section.dayStartMs}") {
                        ChatWatchedDateSection(section, onStartPlayback)
                    }
                }
            }

            // The label and the shared posts sit in a single unkeyed item, so they scroll as one
            // block. The inner Column adds 16dp on top of the list's own side padding.
            ChatInfoTab.POSTS -> item {
                SectionLabel("پست‌های مشترک")
                Column(modifier = Modifier.padding(horizontal = 16.dp).fillMaxWidth()) {
                    ChatSharedGallery(details.summary.publicUid)
                }
            }

            // Every other tab of a group lists its members.
            else -> {
                // Members are read by index from memberActions. Keys use the member's user uid, so
                // a user listed twice would break the unique-key rule of LazyColumn.
                items(
                    count = memberActions.size,
                    key = { index -> "member-${memberActions[index].participant.user.publicUid}" }
                ) { index ->
                    GroupMemberRow(
                        state = memberActions[index],
                        currentUserPublicUid = currentUserPublicUid,
                        onOpenDirectChat = onOpenDirectChat,
                        onOpenProfile = onOpenProfile,
                        onRequestChat = onRequestChat
                    )
                }
            }
        }
    }
}

/**
 * Direct-chat layout. It shows the peer's header with follow and message buttons, an optional bio
 * and counts, moderation actions, a tab strip and the list for the current tab. profile is
 * nullable; while it is null, the header falls back to the chat-derived identity for uid, avatar
 * and name.
 */
@Composable
private fun DirectChatProfileInfo(
    details: ChatDetails,
    identity: ChatIdentity,
    profile: CanonicalSocialProfile?,
    playlists: List<SocialPlaylistSummary>,
    watchedTitles: List<SocialWatchedTitle>,
    activity: List<SocialReviewFeedItem>,
    tab: ChatInfoTab,
    onSelectTab: (ChatInfoTab) -> Unit,
    onBack: () -> Unit,
    onOpenImage: () -> Unit,
    onToggleMute: () -> Unit,
    onToggleBlock: () -> Unit,
    onToggleFollow: () -> Unit,
    onMessage: () -> Unit,
    onStartPlayback: (String) -> Unit,
    onOpenPlaylist: (String) -> Unit,
    onOpenReview: (String) -> Unit,
    loading: Boolean,
    modifier: Modifier
) {
    val colors = LocalMovieBoxColors.current
    // Direct chats have no members tab, so a MEMBERS selection is shown as HOME. Every other tab
    // passes through unchanged.
    val currentTab = when (tab) {
        ChatInfoTab.MEMBERS -> ChatInfoTab.HOME
        else -> tab
    }
    val playedMovies = details.playedMovies
    val toWatch = deriveToWatchItems(details)
    // Counts, watch history and activity are only shown for an unblocked peer with full access.
    val canViewFull = !details.blocked && profile?.access == "FULL"
    // This list uses the same testTag as the group list, so tests find the screen whichever layout
    // is shown.
    LazyColumn(
        modifier = modifier.testTag("chat_info_screen"),
        contentPadding = PaddingValues(bottom = 30.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item("cinematic-header") {
            Box(Modifier.fillMaxWidth().heightIn(min = 230.dp)) {
                Column(
                    Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        IconButton(onClick = onBack, modifier = Modifier.testTag("info_back")) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "بازگشت")
                        }
                        Spacer(Modifier.weight(1f))
                    }
                    // The image uid and key prefer the loaded profile's uid. The URL prefers the
                    // profile's avatarUrl but falls back to identity.avatarUrl when that URL is
                    // blank or the profile is missing. Tapping the circle calls onOpenImage.
                    MovieBoxImage(
                        profile?.userUid ?: identity.stableKey,
                        "تصویر ${identity.title}",
                        Modifier
                            .size(104.dp)
                            .clip(CircleShape)
                            .border(2.dp, colors.accentGold, CircleShape)
                            .clickable(onClick = onOpenImage, onClickLabel = "نمایش تصویر"),
                        localPath = "avatar-${profile?.userUid ?: identity.stableKey}",
                        remoteUrl = profile?.avatarUrl?.ifBlank { identity.imageUrl } ?: identity.imageUrl
                    )
                    // The name also prefers the profile. The headline below always comes from
                    // identity and is left out when blank.
                    Text(
                        profile?.displayName ?: identity.title,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleLarge
                    )
                    identity.publicIdentifier.takeIf { it.isNotBlank() }?.let {
                        Text(it, color = Color.White.copy(0.72f), style = MaterialTheme.typography.labelMedium)
                    }
                }
            }
        }

        item("follow-actions") {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Button(
                    onClick = onToggleFollow,
                    modifier = Modifier.weight(1f),
                    shape = CircleShape
                ) {
                    Icon(Icons.Filled.PersonAddAlt1, contentDescription = null)
                    Spacer(Modifier.width(8.dp))
                    // following is nullable, and only an explicit true selects the first label.
                    // Both false and a missing profile select the second.
                    Text(
                        if (profile?.followStatus == "ACCEPTED") "لغو دنبال کردن" else "دنبال کردن",
                        fontWeight = FontWeight.Bold
                    )
                }
                OutlinedButton(
                    onClick = onMessage,
                    modifier = Modifier.weight(1f),
                    shape = CircleShape
                ) {
                    Text("پیام")
                }
            }
        }

        // The bio item is added only for a non-blank profile bio. identity.bio is never read in
        // this layout.
        profile?.bio?.takeIf { it.isNotBlank() }?.let {
            item("bio") { ProfileBioText(it) }
        }

        // The counts item needs full access and at least one non-null count. For example,
        // followersCount 10 with followingCount null still adds the item.
        if (canViewFull && (profile?.followersCount != null || profile?.followingCount != null)) {
            item("counts") {
                DirectChatProfileMetrics(profile)
            }
        }

        // Moderation actions are always emitted, whatever the access level or loading state.
        directChatManagementItem(details, colors, onToggleMute, onToggleBlock)()

        item("profile-tabs") {
            ChatTabsRow(
                listOf(ChatInfoTab.HOME, ChatInfoTab.ACTIVITY, ChatInfoTab.TO_WATCH, ChatInfoTab.WATCHED, ChatInfoTab.POSTS),
                currentTab,
                onSelectTab
            )
        }

        // The spinner is an extra item above the tab content, not a replacement for it. Rows that
        // already have data still render below it.
        if (loading) {
            item(key = "loading") {
                Row(
                    modifier = Modifier.fillMaxWidth().height(84.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    CircularProgressIndicator()
                }
            }
        }

        when (currentTab) {
            ChatInfoTab.HOME -> {
                // Public playlists skip the access check. Only their heading depends on the list
                // being non-empty.
                if (playlists.isNotEmpty()) item(key = "playlist-title") { SectionLabel("پلی‌لیست‌های عمومی") }
                items(items = playlists, key = { "profile-playlist-${it.playlistUid}" }) { item ->
                    ProfilePlaylistRow(item, onOpenPlaylist)
                }
                if (canViewFull && watchedTitles.isNotEmpty()) {
                    item(key = "history-title") { SectionLabel("آخرین تماشاها") }
                }
                // Passing an empty list under limited access hides the history while keeping a
                // single items call. Each section uses its own key prefix, so a playlist uid and a
                // title uid with equal text cannot collide.
                items(
                    items = if (canViewFull) watchedTitles else emptyList(),
                    key = { "profile-watch-${it.titlePublicUid}" }
                ) { item ->
                    ProfileWatchedRow(item, onStartPlayback)
                }
            }
            ChatInfoTab.TO_WATCH -> {
                // The to-watch, watched and shared-post tabs come from the chat details, so they
                // ignore canViewFull.
                items(items = toWatch, key = { "chat-towatch-${it.movie.contentPublicUid}" }) { item ->
                    ChatToWatchItemRow(item, onStartPlayback)
                }
            }
            ChatInfoTab.WATCHED -> {
                items(
                    items = playedMovies,
                    key = { "chat-watched-${it.publicUid}" }
                ) { movie ->
                    ChatWatchedMovieRow(movie, onStartPlayback)
                }
            }
            ChatInfoTab.ACTIVITY -> {
                // The empty message appears once loading has finished and the activity list is
                // empty. Activity rows still require full access.
                if (!loading && activity.isEmpty()) item(key = "activity-empty") { EmptyInfo("پروفایل فعالیت خاصی ندارد.") }
                items(
                    items = if (canViewFull) activity else emptyList(),
                    key = { "activity-${it.reviewUid}" }
                ) { item ->
                    ProfileActivityRow(
                        item = item,
                        onOpenReview = onOpenReview,
                        onOpenPlaylist = onOpenPlaylist,
                        onOpenTitle = onStartPlayback
                    )
                }
            }
            ChatInfoTab.POSTS -> item(key = "shared-posts") {
                ChatSharedGallery(details.summary.publicUid)
            }
            // currentTab is never MEMBERS after the mapping above, so this branch emits nothing.
            ChatInfoTab.MEMBERS -> Unit
        }
    }
}

/**
 * Stacks a bold value over a muted label. The caller formats the value; no digit conversion
 * happens here.
 */
@Composable
fun ProfileMetric(value: String, label: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
    }
}

/**
 * Bold heading indented 16dp, matching the horizontal padding used by the rows and cards it
 * introduces.
 */
@Composable
fun SectionLabel(text: String) {
    Text(
        text = text,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(horizontal = 16.dp)
    )
}

/**
 * Full-width muted text with 24dp padding, used to fill a tab that has nothing to list.
 */
@Composable
fun EmptyInfo(text: String) {
    Text(
        text = text,
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

/**
 * Playlist card; tapping anywhere on the row calls onOpen with playlistUid. The row's minimum
 * height is 48dp even if its content is shorter.
 */
@Composable
fun ProfilePlaylistRow(item: SocialPlaylistSummary, onOpen: (String) -> Unit) {
    CinematicCard(Modifier.padding(horizontal = 16.dp), contentPadding = 0.dp) {
        Row(
            Modifier.fillMaxWidth()
                .heightIn(min = 48.dp)
                .clickable(role = Role.Button) { onOpen(item.playlistUid) }
                .padding(10.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The poster comes from the first card poster, else the first preview, else an empty
            // string. For example, no card posters and previews p1, p2 give p1's URL.
            val poster = item.cardPosters.firstOrNull()?.posterUrl ?: item.posterPreviews.firstOrNull()?.posterUrl.orEmpty()
            // playlistUid doubles as the image's id. remoteModel is passed by name, which leaves
            // the fourth positional argument at its default.
            MovieBoxImage(
                item.playlistUid,
                "پوستر ${item.title}",
                Modifier.size(72.dp).clip(RoundedCornerShape(12.dp)),
                remoteUrl = poster
            )
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(item.title, fontWeight = FontWeight.Bold)
                // itemCount goes through toPersianDigits before the unit word is added.
                Text(
                    text = "${item.itemCount.toPersianDigits()} عنوان",
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}

/**
 * A plain row with no card around it, unlike the playlist and activity rows. Tapping it calls
 * onOpen with titlePublicUid.
 */
@Composable
fun ProfileWatchedRow(item: SocialWatchedTitle, onOpen: (String) -> Unit) {
    Row(
        Modifier.fillMaxWidth()
            .clickable { onOpen(item.titlePublicUid) }
            .padding(horizontal = 16.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // titlePublicUid fills both the first and the fourth arguments, and no remoteModel is
        // passed.
        MovieBoxImage(
            item.titlePublicUid,
            "پوستر ${item.title}",
            Modifier.size(58.dp).clip(RoundedCornerShape(10.dp)),
            item.titlePublicUid
        )
        Text(item.title, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Activity card whose tap target comes from socialActivityDestination. That call yields a Review,
 * Playlist or Title destination carrying a uid, or null.
 */
@Composable
fun ProfileActivityRow(
    item: SocialReviewFeedItem,
    onOpenReview: (String) -> Unit,
    onOpenPlaylist: (String) -> Unit,
    onOpenTitle: (String) -> Unit
) {
    val destination = item.socialActivityDestination()
    CinematicCard(Modifier.padding(horizontal = 16.dp), contentPadding = 0.dp) {
        // enabled = destination != null removes both the tap and the button role's click action
        // from items without a destination. The null branch only completes the when.
        Row(
            Modifier.fillMaxWidth()
                .heightIn(min = 48.dp)
                .clickable(
                    enabled = destination != null,
                    role = Role.Button
                ) {
                    when (destination) {
                        is SocialActivityDestination.Review -> onOpenReview(destination.uid)
                        is SocialActivityDestination.Playlist -> onOpenPlaylist(destination.uid)
                        is SocialActivityDestination.Title -> onOpenTitle(destination.uid)
                        null -> Unit
                    }
                }
                .padding(10.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // reviewUid is the image id. The poster is the first context poster's URL, or an empty
            // string when there are no posters.
            MovieBoxImage(
                item.reviewUid,
                "پوستر ${item.context.title}",
                Modifier.size(70.dp).clip(RoundedCornerShape(10.dp)),
                remoteUrl = item.context.posters.firstOrNull()?.posterUrl.orEmpty()
            )
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                // The title is cut to one line and the body to four, which keeps each card's
                // height bounded.
                Text(item.context.title, fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 1)
                Text(
                    item.body,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 4
                )
            }
        }
    }
}

/**
 * Tonal action tile where the whole Surface is the click target. description is set as the
 * Surface's contentDescription and the icon's is null, so the icon adds no label of its own.
 * highlighted raises the background tint from 12% to 20% alpha of color; icon and text use color
 * at full strength.
 */
@Composable
internal fun ManagementAction(
    label: String,
    description: String,
    icon: ImageVector,
    highlighted: Boolean,
    color: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Surface(
        onClick = onClick,
        modifier = modifier
            .heightIn(min = 64.dp)
            .semantics { contentDescription = description },
        shape = RoundedCornerShape(18.dp),
        color = color.copy(alpha = if (highlighted) 0.20f else 0.12f),
        contentColor = color
    ) {
        Column(
            modifier = Modifier.padding(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(icon, contentDescription = null)
            Text(label, style = MaterialTheme.typography.labelMedium)
        }
    }
}

/**
 * Poster tile with an optional status badge over the top-start corner. The whole column, including
 * the title and subtitle, is clickable.
 */
@Composable
fun ChatPosterCard(
    movie: ChatMovie,
    status: ChatMediaStatus?,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    Column(
        modifier = modifier.clickable(onClick = onClick),
        verticalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        Box {
            MovieBoxImage(
                movie.contentPublicUid,
                "پوستر ${movie.title}",
                Modifier
                    .fillMaxWidth()
                    .height(186.dp)
                    .clip(RoundedCornerShape(14.dp)),
                movie.localPosterKey,
                movie.posterUrl
            )
            // A null status shows no badge. WATCHING uses the warning color, and every other
            // status uses the success color.
            status?.let {
                val (label, color) = if (it == ChatMediaStatus.WATCHING) {
                    "Watching" to LocalMovieBoxColors.current.warning
                } else {
                    "دیده شده" to LocalMovieBoxColors.current.success
                }
                Surface(
                    shape = RoundedCornerShape(9.dp),
                    color = color,
                    contentColor = Color.White,
                    modifier = Modifier.align(Alignment.TopStart).padding(6.dp)
                ) {
                    Text(
                        text = label,
                        style = MaterialTheme.typography.labelSmall,
                        modifier = Modifier.padding(horizontal = 7.dp, vertical = 3.dp)
                    )
                }
            }
        }
        Text(movie.title, fontWeight = FontWeight.SemiBold, overflow = TextOverflow.Ellipsis, maxLines = 1)
        // The subtitle drops a blank contentType and a null releaseYear, then joins what remains
        // with a bullet. With only a year it shows just the converted year; with neither value the
        // line is empty.
        Text(
            listOfNotNull(movie.contentType.takeIf(String::isNotBlank), movie.releaseYear?.toPersianDigits())
                .joinToString(" • "),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

/**
 * Card for one group member. Tapping opens the member's profile only for other, unblocked members;
 * for the current user or a blocked member, onClick is null.
 */
@Composable
fun GroupMemberRow(
    state: GroupMemberActionState,
    currentUserPublicUid: String,
    onOpenDirectChat: (String) -> Unit,
    onOpenProfile: (String) -> Unit,
    onRequestChat: (String) -> Unit
) {
    val member = state.participant
    // The current user is recognised by matching publicUid against the passed uid, not by role.
    val isCurrentUser = member.user.publicUid == currentUserPublicUid
    CinematicCard(
        modifier = Modifier.fillMaxWidth().testTag("member-row-${member.user.publicUid}"),
        onClick = if (!isCurrentUser && !state.blocked) {
            { onOpenProfile(member.user.publicUid) }
        } else {
            null
        },
        contentPadding = 0.dp
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            MovieBoxImage(
                member.user.publicUid,
                "تصویر ${member.user.displayName}",
                Modifier.size(48.dp).clip(CircleShape),
                "avatar-${member.user.publicUid}",
                member.user.avatarUrl
            )
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top
            ) {
                Text(member.user.displayName, fontWeight = FontWeight.Bold, maxLines = 1)
                if (member.user.username.isNotBlank()) {
                    Text("@${member.user.username}", style = MaterialTheme.typography.labelSmall)
                }
                // All three roles map to a label, so this when expression needs no else. Adding a
                // role value to the enum makes this line fail to compile until it is handled.
                val role = when (member.role) {
                    ChatParticipantRole.OWNER -> "مالک"
                    ChatParticipantRole.ADMIN -> "مدیر"
                    ChatParticipantRole.MEMBER -> "عضو"
                }
                Text(role, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            }
            when {
                // The trailing slot shows the first case that matches, in this order: current
                // user, blocked, existing direct chat, pending request, requests allowed,
                // otherwise closed. A blocked member who also has a direct chat therefore gets the
                // blocked label, not the chat button.
                isCurrentUser -> Text("شما", style = MaterialTheme.typography.labelMedium)
                state.blocked -> Text(
                    "مسدود",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.labelSmall
                )
                // An existing direct chat is opened by its chat uid. A new request, by contrast,
                // is sent with the member's user uid.
                state.directChatPublicUid != null -> IconButton(
                    onClick = { onOpenDirectChat(state.directChatPublicUid) }
                ) { Icon(Icons.Filled.ChatBubbleOutline, contentDescription = "پیام خصوصی") }
                state.requestPending -> Text("درخواست ارسال شد", style = MaterialTheme.typography.labelSmall)
                // The button's testTag includes the member's uid, so tests can target the request
                // button of one member.
                state.friendRequestsAllowed -> OutlinedButton(
                    onClick = { onRequestChat(member.user.publicUid) },
                    modifier = Modifier.testTag("member-request-${member.user.publicUid}")
                ) { Text("ارسال درخواست چت") }
                else -> Text("درخواست‌ها بسته است", style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}

/** The group's avatar, name and member line; the name opens the other member's profile when there is one. */
@Composable
private fun ChatIdentityHeader(
    details: ChatDetails,
    identity: ChatIdentity,
    colors: MovieBoxColors,
    onOpenImage: () -> Unit,
    onOpenProfile: (String) -> Unit,
    participantUid: String?
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        MovieBoxImage(
            identity.stableKey,
            "تصویر ${identity.title}",
            Modifier
                .size(96.dp)
                .clip(CircleShape)
                .border(2.dp, colors.accentGold, CircleShape)
                .clickable(onClick = onOpenImage),
            remoteUrl = identity.imageUrl,
            localPath = identity.localImageKey
        )
        Text(
            identity.title,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge,
            modifier = Modifier.clickable(enabled = participantUid != null) { participantUid?.let(onOpenProfile) }
        )
        if (identity.status.isNotBlank()) {
            Text(identity.status, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
        }
    }
}

/** The chat's description, or nothing when it is blank. */
@Composable
private fun ChatBioSection(details: ChatDetails, identity: ChatIdentity) {
    val bio = identity.bio.ifBlank { details.summary.publicDescription }
    if (bio.isNotBlank()) ProfileBioText(bio)
}

/** A profile's bio as body text. */
@Composable
private fun ProfileBioText(text: String) {
    Text(
        text = text,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        style = MaterialTheme.typography.bodyMedium
    )
}
