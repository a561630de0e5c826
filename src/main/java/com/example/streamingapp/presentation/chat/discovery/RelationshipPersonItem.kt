/*
 * Builds one person card for a followers or following grid from the untyped item list. It merges
 * the card's own data with overrides from the UI state before handing everything to
 * RelationshipPersonCard.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.example.streamingapp.domain.model.social.SocialPersonCard

// One person card in the followers / following grid.
@Composable
public fun LazyGridItemScope.RelationshipPersonItem(
    items: List<*>,
    index: Int,
    state: PeopleDiscoveryUiState,
    onProfile: (String) -> Unit,
    onFollow: (String) -> Unit,
    followers: Boolean,
    onRemove: (String) -> Unit,
) {
    // Unchecked cast: the entry at index must be a SocialPersonCard, otherwise this throws
    // ClassCastException.
    val item = items[index] as SocialPersonCard
    // An entry in state.cardFollowStatuses for this user wins; the card's own followStatus is used
    // only when the map has none.
    val status = state.cardFollowStatuses[item.userUid] ?: item.followStatus.orEmpty()
    // Derived from membership in state.followingUserUids, independently of status.
    val isFollowing = item.userUid in state.followingUserUids
    val modifier = Modifier.fillMaxWidth()
    // Only followers can be removed.
    val onRemoveClick = if (followers) ({
        onRemove(item.userUid)
    }) else null
    // The followers grid and the following grid pass different texts for the accepted-state button
    // label.
    RelationshipPersonCard(
        item,
        status,
        isFollowing,
        onProfile,
        onFollow,
        modifier,
        onRemoveClick,
        acceptedLabel = if (followers) "دنبال نمی‌کنم" else "انفالو",
    )
}
