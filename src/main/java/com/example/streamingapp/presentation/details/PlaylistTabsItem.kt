/*
 * Shows the playlist detail tab bar as a lazy-list item and writes the chosen tab index back into
 * state that the caller owns.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

import com.example.streamingapp.domain.model.social.SocialPlaylistDetail

@Composable
private fun LazyItemScope.PlaylistTabsItem(
    activeTab: Int,
    playlist: SocialPlaylistDetail,
    selectedTab: MutableIntState
) {
    // True only when the playlist has at least one creator post.
    PlaylistDetailTabs(
        activeTab = activeTab,
        hasCreatorPosts = playlist.creatorPosts.isNotEmpty(),
        onTabSelect = { selectedTab.intValue = it }
    )
}
