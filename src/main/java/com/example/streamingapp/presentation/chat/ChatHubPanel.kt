/*
 * Renders the chat hub: a header row of search, request and settings actions, an optional inline
 * search field, filter tabs, a strip of incoming friend requests, and then one of three bodies: a
 * ban message, combined search results, or the chat list. All data comes in through ChatsUiState,
 * FriendRequestsUiState and PeopleDiscoveryUiState, and every user action goes back out through
 * callbacks. The only state the panel owns is the searchActive flag. LocalChatAccessPolicy gates
 * social search, the group tab and discovery. When social use is not allowed, the query is forced
 * blank, so the panel stays in list mode whatever text the people state holds.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.MarkEmailUnread
import androidx.compose.material.icons.outlined.PeopleOutline
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.chat.ChatFilter
import com.example.streamingapp.domain.model.chat.ChatSummary
import com.example.streamingapp.presentation.chat.discovery.PeopleDiscoveryUiState
import com.example.streamingapp.presentation.components.CinemaSendIcon
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.theme.LocalMovieBoxColors
import com.example.streamingapp.presentation.theme.toPersianDigits

/**
 * Passing onSearchClick hands search to the caller: the header button calls it and the inline
 * ChatExpandingSearch is not shown. The request strip, request error and preview appear only when
 * both friendRequests and requestVm are non-null. The other optional callbacks default to no-ops
 * or null and are passed unchanged to the child lists.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatHubPanel(
    state: ChatsUiState,
    friendRequests: FriendRequestsUiState?,
    requestVm: FriendRequestsViewModel?,
    onOpenChat: (String) -> Unit,
    onSentRequests: () -> Unit,
    onSettings: () -> Unit,
    onDiscover: () -> Unit,
    onFilter: (ChatFilter) -> Unit,
    onRefresh: () -> Unit = {},
    people: PeopleDiscoveryUiState = PeopleDiscoveryUiState(),
    onQueryChange: (String) -> Unit = {},
    onOpenProfile: (String) -> Unit = {},
    onOpenGroup: (String) -> Unit = {},
    onSearchClick: (() -> Unit)? = null,
    onChatSelected: ((ChatSummary) -> Unit)? = null,
    onChatAction: ((ChatSummary, Boolean) -> Unit)? = null,
    onChatOption: ((ChatSummary) -> Unit)? = null,
    headerContent: @Composable () -> Unit = {}
) {
    // rememberSaveable keeps the open flag across configuration changes. Its initial value is read
    // only on first composition, so a panel restored with a non-blank query starts with search
    // open, but later query changes do not reopen it on their own.
    var searchActive by rememberSaveable { mutableStateOf(people.searchQuery.isNotBlank()) }
    val policy = LocalChatAccessPolicy.current
    // When canUseSocial is false this is empty even if people.searchQuery holds text. Search
    // results, the tabs and the incoming strip then behave as though nothing were typed.
    val query = if (policy.canUseSocial) people.searchQuery else ""
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = 6.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "گفتگوهای شما",
                modifier = Modifier.weight(1f),
                color = LocalMovieBoxColors.current.onSurface,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
            // With a blank query a tap flips searchActive (false becomes true, true becomes
            // false). With a query such as "ab" the expression gives true on every tap, so the
            // only way to close is onClose, which clears the query as well.
            ChatChromeAction(
                label = "جستجو",
                icon = Icons.Outlined.Search,
                // The search field stays open while a query is entered
                onClick = onSearchClick ?: { searchActive = !searchActive || query.isNotBlank() }
            )
            // Adds pending incoming requests to the number of sent requests, counting each as zero
            // when friendRequests is null. For example, 2 pending and 3 sent show a badge of 5.
            ChatChromeAction(
                label = "درخواست‌ها",
                icon = Icons.Outlined.MarkEmailUnread,
                onClick = onSentRequests,
                badgeCount = (friendRequests?.pendingIncomingCount ?: 0) + (friendRequests?.sent?.size ?: 0)
            )
            ChatChromeAction("تنظیمات چت", Icons.Outlined.Settings, onSettings)
        }
        // The inline field exists only without an external search handler. onClose sends an empty
        // query through onQueryChange before hiding the field, so closing it always drops the
        // active search.
        if (onSearchClick == null) ChatExpandingSearch(
            active = searchActive,
            value = query,
            onValueChange = onQueryChange,
            onClose = {
                onQueryChange("")
                searchActive = false
            },
            placeholder = "جستجوی نام، شناسه، گفتگو یا گروه…"
        )
        // The caller's header content and the tabs are left out while a query is active, which
        // leaves the space below the field to the search results.
        if (query.isBlank()) {
            headerContent()
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top
            ) {
                // A tab is selected when state.filter matches it. Tapping only reports the new
                // filter through onFilter, and the selection follows once the caller updates the
                // state.
                ChatDestinationTab(
                    "چت‌ها",
                    CinemaSendIcon,
                    selected = state.filter == ChatFilter.ALL,
                    onClick = { onFilter(ChatFilter.ALL) },
                    modifier = Modifier.weight(1f).testTag("chat-tab-چت‌ها")
                )
                // Each visible tab has weight 1, so the row divides evenly among however many tabs
                // the policy allows: one, two or three.
                if (policy.canCreateGroups) ChatDestinationTab(
                    "گروه‌ها",
                    Icons.Outlined.Groups,
                    selected = state.filter == ChatFilter.GROUP,
                    onClick = { onFilter(ChatFilter.GROUP) },
                    modifier = Modifier.weight(1f).testTag("chat-tab-گروه‌ها")
                )
                // The discovery tab is never marked selected, because it calls onDiscover instead
                // of changing the filter.
                if (policy.canUseSocial) ChatDestinationTab(
                    "کشف افراد",
                    Icons.Outlined.PeopleOutline,
                    selected = false,
                    onClick = onDiscover,
                    modifier = Modifier.weight(1f).semantics {
                        contentDescription = "سینمای اجتماعی"
                    }
                )
            }
        }
        if (friendRequests != null && requestVm != null) {
            // The incoming strip shows only when there is no query and at least one incoming
            // request exists. The count in the label comes from pendingIncomingCount, not from the
            // list size.
            if (query.isBlank() && friendRequests.incoming.isNotEmpty()) {
                Text(
                    text = "درخواست‌های دریافتی · ${friendRequests.pendingIncomingCount.toPersianDigits()}",
                    color = LocalMovieBoxColors.current.socialAccent,
                    style = MaterialTheme.typography.labelMedium
                )
                LazyRow(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 10.dp)
                        .testTag("incoming-chat-requests"),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Items are keyed by publicUid so each entry keeps its identity as the list
                    // changes. LazyRow requires these keys to be unique. A tap passes the uid to
                    // requestVm.selectIncoming.
                    items(friendRequests.incoming, key = { it.publicUid }) { request ->
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(5.dp),
                            modifier = Modifier
                                .width(68.dp)
                                .clickable(role = Role.Button) { requestVm.selectIncoming(request.publicUid) }
                                .testTag("incoming-request-${request.publicUid}")
                        ) {
                            Surface(shape = CircleShape, border = BorderStroke(2.dp, LocalMovieBoxColors.current.socialAccent)) {
                                MovieBoxImage(
                                    request.user.publicUid,
                                    "درخواست چت از ${request.user.displayName}",
                                    Modifier.padding(3.dp).size(50.dp).clip(CircleShape),
                                    imageUrl = request.user.avatarUrl
                                )
                            }
                            Text(
                                request.user.displayName,
                                color = LocalMovieBoxColors.current.onSurface,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                    }
                }
            }
            // The request error is shown only when the chat state has no error of its own, which
            // avoids two stacked error messages. Tapping it calls requestVm.refresh.
            if (state.error == null) friendRequests.error?.let { error ->
                TextButton(onClick = requestVm::refresh) { Text(error) }
            }
            // Unlike the incoming strip, this preview is rendered whether or not a query is
            // active.
            ChatRequestPreview(friendRequests, requestVm)
        }
        // The ban check comes before the search and list branches, so a banned account sees only
        // this message. A default text is shown when the ban status carries none.
        if (state.banStatus.chatBanned) {
            Text(
                state.banStatus.message ?: "دسترسی به چت برای این حساب محدود است.",
                color = MaterialTheme.colorScheme.error
            )
        } else if (query.isNotBlank()) {
            // Pulling to refresh reloads the chats and also resends the current query, so the
            // remote people search runs again. The indicator stays visible while either the chats
            // are loading or people are being searched.
            PullToRefreshBox(
                isRefreshing = state.isLoading || people.isSearching,
                onRefresh = {
                    onRefresh()
                    onQueryChange(query)
                },
                modifier = Modifier.fillMaxWidth().weight(1f)
            ) {
                // When allChats is empty, the current chats list is searched instead.
                val allChats = state.allChats.ifEmpty { state.chats }
                ChatHubSearchContent(
                    state = allChats,
                    peopleState = people,
                    onOpenChat = onOpenChat,
                    onOpenProfile = onOpenProfile,
                    onOpenGroup = onOpenGroup,
                    onRetryRemote = { onQueryChange(query) },
                    modifier = Modifier.fillMaxSize()
                )
            }
        } else {
            // Weight 1 lets the list fill the height left below the header, tabs and request
            // sections.
            ChatListContent(
                state = state,
                onOpenChat = onOpenChat,
                modifier = Modifier.weight(1f),
                onChatSelected = onChatSelected,
                onChatAction = onChatAction,
                onChatOption = onChatOption,
                onRefresh = onRefresh
            )
        }
    }
}
