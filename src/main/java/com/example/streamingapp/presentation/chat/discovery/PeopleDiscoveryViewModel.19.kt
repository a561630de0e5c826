/*
 * Derives view data from PeopleDiscoveryUiState: followed people who are watching now, using full
 * broad cards when present, and the ordered keys of hub sections that have content.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.OnlineWatcher
import com.example.streamingapp.domain.model.social.SocialPersonCard

internal fun PeopleDiscoveryUiState.followedWatchingPeople(): List<SocialPersonCard> {
    // Keyed by userUid so each watcher lookup is one map access; if uids repeat, the last broad
    // card wins.
    val broadByUid = broadPeople.associateBy { it.userUid }
    return onlineWatchers
        .filter { it.isFollowed }
        .map { watcher ->
            // Prefer the full card from the broad list; otherwise build a minimal one from the watcher.
            broadByUid[watcher.publicUserUid]
                ?: SocialPersonCard(
                    userUid = watcher.publicUserUid,
                    displayName = watcher.displayName,
                    avatarUrl = watcher.avatarUrl,
                    discoveryPrivacy = "FULL",
                    followPrivacy = "ACCEPTED",
                    currentTitle = watcher.currentTitle.title,
                    titles = watcher.currentTitles,
                    followedByCurrentUser = true,
                )
        }
}

/**
 * Check order sets display order; a key is added only when its list is non-empty, so an empty
 * state yields an empty list.
 */
internal fun visibleSocialHubSections(state: PeopleDiscoveryUiState): List<String> = buildList {
    if (state.incomingFollowRequests.isNotEmpty()) add("follow_requests")
    if (state.compatiblePeople.isNotEmpty()) add("similar")
    if (state.broadPeople.isNotEmpty()) add("broad")
    if (state.publicPlaylists.isNotEmpty()) add("playlists")
    if (state.followingActivity.isNotEmpty()) add("activity")
    if (state.onlineWatchers.isNotEmpty()) add("watching")
    // The three group lists share one section, added once if any has entries.
    if (state.trendingGroups.isNotEmpty() || state.recommendedGroups.isNotEmpty() || state.liveGroups.isNotEmpty()) {
        add("groups")
    }
}
