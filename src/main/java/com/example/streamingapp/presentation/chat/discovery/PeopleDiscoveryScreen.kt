/*
 * People discovery as the chat hub shows it. PeopleDiscoveryBody holds what both hub entries
 * share: the section switcher over PeopleDiscoveryContent, the dialogs the content opens (filters,
 * follow requests, asking a watcher, a group, a profile) and the navigation the view model
 * publishes (an opened direct chat, a paired watch). While it is shown it re-polls pending follow
 * and chat requests. PeopleDiscoveryScreen puts a chats/people switch above it and shows the
 * hub's chats instead while discovery is not enabled.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.domain.model.social.DiscoverySection
import com.example.streamingapp.domain.model.social.PairedWatchDestination
import com.example.streamingapp.domain.model.social.PeopleFilterOptions
import com.example.streamingapp.domain.model.social.PeopleFilters
import com.example.streamingapp.presentation.chat.LocalChatAccessPolicy

/**
 * The screen keeps no toggle state of its own: the switch button only calls onChatTap, so the
 * caller has to flip discoveryEnabled before either the button's label or the body below it
 * changes.
 */
@Composable
fun PeopleDiscoveryScreen(
    viewModel: PeopleDiscoveryViewModel,
    onOpenChat: (String) -> Unit,
    onOpenPairedWatch: (PairedWatchDestination) -> Unit,
    onOpenCollection: (String) -> Unit,
    onOpenTitle: (String) -> Unit,
    onOpenReview: (String) -> Unit,
    onChatTap: () -> Unit,
    onNavigateToDiscovery: (String) -> Unit,
    modifier: Modifier = Modifier,
    onOpenProfile: (String) -> Unit,
    onOpenPrivacySettings: () -> Unit,
    editorialRepository: EditorialRepository?,
    discoveryEnabled: Boolean,
    chatContent: @Composable () -> Unit,
    connectionRecoveryRevision: Int = 0,
    showNearbyTastes: Boolean = true,
) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        TextButton(onClick = onChatTap) { Text(if (discoveryEnabled) "گفتگوها" else "کشف افراد") }
        if (discoveryEnabled) {
            // Some of the screen's callbacks are renamed on the way into the body: onOpenProfile
            // becomes openProfile, onOpenCollection becomes onOpenPlaylist and
            // onOpenPrivacySettings becomes onOpenSettings.
            PeopleDiscoveryBody(
                viewModel = viewModel,
                openProfile = onOpenProfile,
                onOpenPlaylist = onOpenCollection,
                onOpenTitle = onOpenTitle,
                onOpenChat = onOpenChat,
                onOpenPairedWatch = onOpenPairedWatch,
                onOpenSettings = onOpenPrivacySettings,
                editorialRepository = editorialRepository,
                connectionRecoveryRevision = connectionRecoveryRevision,
                showNearbyTastes = showNearbyTastes,
            )
        } else {
            // Compose disposes whichever branch stops being shown. State remembered inside the
            // discovery body, such as its open dialogs or search expansion, or inside chatContent,
            // is therefore lost on each switch.
            chatContent()
        }
    }
}

/**
 * The three local flags below are the only UI state this body owns. It passes them down so
 * PeopleDiscoveryContent can raise the filter and request dialogs, and those dialogs are drawn at
 * the end of this function.
 */
@Composable
internal fun PeopleDiscoveryBody(
    viewModel: PeopleDiscoveryViewModel,
    openProfile: (String) -> Unit,
    onOpenPlaylist: (String) -> Unit,
    onOpenTitle: (String) -> Unit,
    onOpenChat: (String) -> Unit,
    onOpenPairedWatch: (PairedWatchDestination) -> Unit,
    onOpenSettings: () -> Unit,
    editorialRepository: EditorialRepository?,
    connectionRecoveryRevision: Int,
    showNearbyTastes: Boolean,
    modifier: Modifier = Modifier,
) {
    // The State holder is kept instead of its value so PeopleDiscoveryContent receives the holder
    // and reads the current value itself.
    val state = viewModel.state.collectAsState()
    val filtersOpen = remember { mutableStateOf(false) }
    val requestsOpen = remember { mutableStateOf(false) }
    val searchExpanded = remember { mutableStateOf(false) }
    // The effect is keyed on the view model, so the refresh loop starts once per view model
    // instance. It is cancelled when this body leaves composition, and a different instance
    // restarts it.
    LaunchedEffect(viewModel) { pendingRelationshipRefreshLoop(viewModel) }
    val chatUid = state.value.directChatNavigationUid
    // Keying on the uid makes the effect run once for each change of value, and a null value does
    // nothing. The consume call reaches the view model before onOpenChat navigates away.
    LaunchedEffect(chatUid) {
        if (chatUid != null) {
            viewModel.consumeDirectChatNavigation()
            onOpenChat(chatUid)
        }
    }
    val paired = state.value.navigation
    // The effect is keyed on the whole destination, so equality of PairedWatchDestination decides
    // whether a newly published value runs it again. As with the chat uid, consumeNavigation runs
    // before the callback.
    LaunchedEffect(paired) {
        if (paired != null) {
            viewModel.consumeNavigation()
            onOpenPairedWatch(paired)
        }
    }
    Column(modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The switcher is hidden only in the following-activity and compatible-people sections.
        // Every other section shows it above the content.
        if (state.value.selectedSection !in setOf(DiscoverySection.FOLLOWING_ACTIVITY, DiscoverySection.COMPATIBLE_PEOPLE)) {
            PeopleSectionSwitcher(state.value, viewModel)
        }
        // Chat access is read from the composition local at this point, so the content always
        // receives the policy in force where this body is composed.
        PeopleDiscoveryContent(
            state = state,
            viewModel = viewModel,
            openProfile = openProfile,
            onOpenPlaylist = onOpenPlaylist,
            onOpenTitle = onOpenTitle,
            filtersOpen = filtersOpen,
            requestsOpen = requestsOpen,
            searchExpanded = searchExpanded,
            onOpenSettings = onOpenSettings,
            showNearbyTastes = showNearbyTastes,
            editorialRepository = editorialRepository,
            connectionRecoveryRevision = connectionRecoveryRevision,
            canUseChat = LocalChatAccessPolicy.current.canUseChat,
            onOpenDirectChat = onOpenChat,
        )
    }
    // Applying sends the draft to updateFilters and then closes the dialog. Dismissing only closes
    // it, so the draft never reaches the view model.
    if (filtersOpen.value) {
        FiltersDialog(state.value.filters, state.value.filterOptions, { viewModel.updateFilters(it); filtersOpen.value = false }, { filtersOpen.value = false })
    }
    if (requestsOpen.value) {
        AlertDialog(
            onDismissRequest = { requestsOpen.value = false },
            title = { Text("درخواست‌های دنبال‌کردن") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Accept and reject leave the dialog open. A row stays listed until
                    // incomingFollowRequests changes in state.
                    if (state.value.incomingFollowRequests.isEmpty()) Text("درخواستی نیست")
                    state.value.incomingFollowRequests.forEach { request ->
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Text(request.displayName, Modifier.weight(1f))
                            TextButton(onClick = { viewModel.reviewFollowRequest(request.followRequestUid, accept = true) }) { Text("پذیرش") }
                            TextButton(onClick = { viewModel.reviewFollowRequest(request.followRequestUid, accept = false) }) { Text("رد") }
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { requestsOpen.value = false }) { Text("بستن") } },
        )
    }
    // The watcher, group and profile dialogs each depend only on their own selection. If two
    // selections are non-null at the same time, two dialogs are composed.
    state.value.selectedWatcher?.let { watcher ->
        AlertDialog(
            onDismissRequest = viewModel::dismissWatcher,
            title = { Text(watcher.displayName) },
            text = { Text("${watcher.currentTitle.title} • ${watcher.compatibilityLabel}") },
            confirmButton = {
                TextButton(onClick = viewModel::confirmSelectedWatcherRequest, enabled = watcher.canRequest || watcher.canJoinDirectly) {
                    // The button is enabled when the watcher either accepts requests or can be
                    // joined directly, and the same confirm action serves both cases. Only a
                    // requestState of exactly "pending" switches the label to the cancel text.
                    Text(if (watcher.requestState == "pending") "لغو درخواست" else "درخواست تماشای مشترک")
                }
            },
            dismissButton = { TextButton(onClick = viewModel::dismissWatcher) { Text("بستن") } },
        )
    }
    state.value.selectedGroup?.let { group ->
        AlertDialog(
            onDismissRequest = viewModel::closeGroup,
            title = { Text(group.name) },
            text = { Text(group.publicDescription) },
            confirmButton = {
                TextButton(onClick = viewModel::joinSelectedGroup, enabled = group.membershipState != "member") {
                    // Only a membershipState of exactly "member" disables the join button and
                    // relabels it. Any other value leaves it enabled.
                    Text(if (group.membershipState == "member") "عضو هستید" else "عضویت")
                }
            },
            dismissButton = { TextButton(onClick = viewModel::closeGroup) { Text("بستن") } },
        )
    }
    state.value.selectedSocialProfile?.let { profile ->
        AlertDialog(
            onDismissRequest = viewModel::closeSocialProfile,
            title = { Text(profile.displayName) },
            text = { profile.bio?.let { Text(it) } },
            confirmButton = {
                TextButton(onClick = viewModel::followSelectedProfile, enabled = profile.canFollow || profile.followStatus != null) {
                    // A null followStatus gives the follow label. Any non-null status gives the
                    // unfollow label and keeps the button enabled even when canFollow is false.
                    Text(if (profile.followStatus == null) "دنبال کردن" else "لغو دنبال‌کردن")
                }
            },
            dismissButton = {
                Row {
                    // The chat button appears when either flag is set. Its label reflects whether
                    // a direct chat can start, but both labels call the same
                    // sendChatRequestToSelectedProfile action.
                    if (profile.canChatRequest || profile.canStartDirectChat) {
                        TextButton(onClick = viewModel::sendChatRequestToSelectedProfile) { Text(if (profile.canStartDirectChat) "گفتگو" else "درخواست گفتگو") }
                    }
                    // The selection is closed before openProfile navigates, so the dialog is not
                    // still showing over the full profile.
                    TextButton(onClick = { viewModel.closeSocialProfile(); openProfile(profile.userUid) }) { Text("پروفایل") }
                }
            },
        )
    }
}

/** The people filters as checkboxes; applying hands the chosen filters back. */
@Composable
private fun FiltersDialog(filters: PeopleFilters, options: PeopleFilterOptions, onApply: (PeopleFilters) -> Unit, onDismiss: () -> Unit) {
    // The draft is re-seeded whenever the incoming filters change, because they are the remember
    // key. Unapplied edits are therefore replaced if state filters change while the dialog is
    // open, and state itself is untouched until apply.
    val draft = remember(filters) { mutableStateOf(filters) }
    // change receives the checkbox's new value and returns a complete PeopleFilters built from the
    // current draft. The draft is replaced as a whole rather than edited field by field.
    @Composable
    fun toggle(label: String, checked: Boolean, change: (Boolean) -> PeopleFilters) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = checked, onCheckedChange = { draft.value = change(it) })
            Text(label)
        }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("فیلترها") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                // For example, with online false, ticking the box calls change(true), which stores
                // draft.value.copy(online = true). The other fields keep their draft values.
                toggle("فقط آنلاین‌ها", draft.value.online) { draft.value.copy(online = it) }
                toggle("در حال تماشا", draft.value.currentlyWatching) { draft.value.copy(currentlyWatching = it) }
                toggle("پذیرای درخواست", draft.value.acceptingRequests) { draft.value.copy(acceptingRequests = it) }
                // One row appears for each genre in the options. Ticking adds the genre's uid to
                // draft.value.genres and unticking removes it, while the row's checked state is
                // read from membership of that uid.
                options.genres.forEach { genre ->
                    toggle(genre.label, genre.uid in draft.value.genres) { on -> draft.value.copy(genres = if (on) draft.value.genres + genre.uid else draft.value.genres - genre.uid) }
                }
            }
        },
        confirmButton = { TextButton(onClick = { onApply(draft.value) }) { Text("اعمال") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("لغو") } },
    )
}
