/*
 * Chooses one discovery pane to show from the current people-discovery state. A people search of
 * at least two trimmed characters takes over the screen, except in the two activity sections and
 * public lists. Otherwise a priority chain over the selected section, the loading flag and any
 * live session picks the pane. Panes get view-model method references, plus lambdas that flip the
 * caller-owned MutableState flags for filters, requests and search, so those dialogs and the
 * search bar's state live outside this code.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.domain.model.social.DiscoverySection
import com.example.streamingapp.domain.model.social.SocialPersonCard
import com.example.streamingapp.presentation.chat.LocalChatAccessPolicy
import com.example.streamingapp.presentation.discovery.PublicUserPlaylistsPane

@Composable
internal fun PeopleDiscoveryContent(
    state: State<PeopleDiscoveryUiState>,
    viewModel: PeopleDiscoveryViewModel,
    openProfile: (String) -> Unit,
    onOpenPlaylist: (String) -> Unit,
    onOpenTitle: (String) -> Unit,
    filtersOpen: MutableState<Boolean>,
    requestsOpen: MutableState<Boolean>,
    searchExpanded: MutableState<Boolean>,
    onOpenSettings: () -> Unit,
    showNearbyTastes: Boolean,
    editorialRepository: EditorialRepository?,
    connectionRecoveryRevision: Int,
    canUseChat: Boolean,
    onOpenDirectChat: (String) -> Unit
) {
    // A query of " a " trims to "a" (length 1), so the section panes below render instead of
    // search results. The activity sections receive the query themselves, and public lists ignore
    // it here.
    if (state.value.searchQuery.trim().length >= 2 && state.value.selectedSection !in setOf(DiscoverySection.FOLLOWING_ACTIVITY, DiscoverySection.COMPATIBLE_PEOPLE, DiscoverySection.PUBLIC_LISTS)) {
        LazyColumn {
            // While a search runs, the label sits above whatever results the state still holds.
            if (state.value.isSearching) item { Text("Recherche…", color = Color.White.copy(.62f), modifier = Modifier.padding(horizontal = 4.dp)) }
            // Lazy list keys must be unique, so a userUid repeated in searchResults would throw at
            // runtime.
            items(state.value.searchResults, key = { it.userUid }) { profile ->
                PeopleSearchResultItem(profile, state, viewModel, openProfile)
            }
            // The empty message waits until searching ends, so "not found" doesn't flash during a
            // query.
            if (!state.value.isSearching && state.value.searchResults.isEmpty()) {
                item {
                    DiscoveryEmptyState("Aucun profil trouvé", "Essaie un autre nom ou pseudo.")
                }
            }
        }
    } else when {
        // The feed type ("following" or "public") follows the section. The load-more lambda
        // re-reads state when it is called, so it uses the section current at that moment. The
        // toggle keeps search open while a query exists. With expanded true and query "ab", !true
        // || true gives true. With an empty query it gives false. Clearing collapses the bar and
        // empties the query.
        state.value.selectedSection in setOf(DiscoverySection.FOLLOWING_ACTIVITY, DiscoverySection.COMPATIBLE_PEOPLE) -> DiscoveryActivityPane(
            state.value,
            if (state.value.selectedSection == DiscoverySection.FOLLOWING_ACTIVITY) "following" else "public",
            viewModel::refreshDiscoveryActivities,
            { viewModel.loadMoreActivities(if (state.value.selectedSection == DiscoverySection.FOLLOWING_ACTIVITY) "following" else "public") },
            viewModel::selectSection,
            onOpenPlaylist,
            onOpenTitle,
            viewModel::dismissWatcher,
            { filtersOpen.value = true },
            { requestsOpen.value = true },
            viewModel::followPerson,
            { viewModel.reviewFollowRequest(it, accept = true) },
            viewModel::followPerson,
            viewModel::toggleActivityLike,
            state.value.searchQuery,
            searchExpanded.value,
            { searchExpanded.value = !searchExpanded.value || state.value.searchQuery.isNotBlank() },
            viewModel::updatePeopleSearch,
            { searchExpanded.value = false; viewModel.updatePeopleSearch("") },
            onOpenSettings,
            onReply = viewModel::replyToDiscoveryActivity,
            onDelete = viewModel::deleteActivityComment,
            onOpenProfile = openProfile
        ) {
                // The trailing lambda passes the section switcher as slot content inside the
                // activity pane.
                Column {
                    PeopleSectionSwitcher(state.value, viewModel)
                    if (state.value.selectedSection == DiscoverySection.FOLLOWING_ACTIVITY) FollowingPeopleStripContent(viewModel, state)()
                }
            }
        // If showNearbyTastes is false, NEARBY_TASTES falls through and, unless loading or live,
        // ends at LiveGroups.
        showNearbyTastes && state.value.selectedSection == DiscoverySection.NEARBY_TASTES -> CompatibleTastesPane(state.value, viewModel)
        // The load-more lambda passes true to loadOwnPeople, while retry leaves that argument at
        // its default and reloads the first page.
        state.value.selectedSection == DiscoverySection.FOLLOWERS -> RelationshipPeoplePane(state.value, "followers", openProfile, viewModel::followPerson, viewModel::removeOwnFollower, { viewModel.loadOwnPeople("followers", true) }, { viewModel.loadOwnPeople("followers") }, { viewModel.loadCompatibleProfile(it) }, viewModel::sendCompatibleChatRequest)
        // The social permission comes from the composition local. connectionRecoveryRevision is
        // handed through to the pane unchanged.
        state.value.selectedSection == DiscoverySection.PUBLIC_LISTS -> PublicUserPlaylistsPane(
            editorialRepository,
            onOpenPlaylist,
            openProfile,
            LocalChatAccessPolicy.current.canUseSocial,
            connectionRecoveryRevision
        )
        // The branches above render even while a section loads. From here on, a spinner replaces
        // every later pane during loading.
        state.value.isSectionLoading() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        // When chat is allowed, an active live session overrides the watchers, trending and group
        // sections.
        canUseChat && state.value.activeLiveSession != null -> LivePlaybackPane(state.value, viewModel)
        state.value.selectedSection == DiscoverySection.ONLINE_WATCHERS -> DiscoveryWatchPane(
            state.value.onlineWatchers,
            state.value.activeWatchChats,
            openProfile,
            viewModel::selectWatcher,
            onOpenDirectChat
        )
        state.value.selectedSection == DiscoverySection.TRENDING_USERS -> Column {
            TextButton(onClick = { filtersOpen.value = true }) { Text("Filtres") }
            TrendingPeoplePane(state.value, viewModel)
        }
        state.value.selectedSection == DiscoverySection.RECOMMENDED_GROUPS -> RecommendedGroups(state.value.trendingGroups, state.value.recommendedGroups, { viewModel.openGroup(it); viewModel.joinSelectedGroup() })
        else -> LiveGroups(state.value.liveGroups, viewModel::openLiveSession)
    }
}

/**
 * The primary action sends a chat request, or opens the direct chat once one is accepted. The
 * secondary action unfollows a followed person and follows anyone else; the relationship shown is
 * the latest follow status known for the card.
 */
@Composable
private fun PeopleSearchResultItem(
    profile: SocialPersonCard,
    state: State<PeopleDiscoveryUiState>,
    viewModel: PeopleDiscoveryViewModel,
    openProfile: (String) -> Unit
) {
        PersonRow(
            profile = profile,
            relationship = state.value.cardFollowStatuses[profile.userUid] ?: profile.followStatus,
            blocked = false,
            onPrimary = { viewModel.sendCompatibleChatRequest(profile.userUid) },
            // followPerson follows, or unfollows a followed person.
            onSecondary = { viewModel.followPerson(profile.userUid) },
            onOpen = { openProfile(profile.userUid) }
        )
}
