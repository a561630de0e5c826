/*
 * Renders one person row for a lazy list from items[index], handing both callbacks through
 * unchanged.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.example.streamingapp.domain.model.social.SocialPersonCard

@Composable
fun LazyItemScope.SocialCinemaHubPersonItem(
    items: List<SocialPersonCard>,
    index: Int,
    state: PeopleDiscoveryUiState,
    onOpenProfile: (String) -> Unit,
    onFollowPerson: (String) -> Unit,
) {
    val item = items[index]
    // An entry in state.cardFollowStatuses for this userUid overrides the card's own followStatus,
    // and busy is true while the uid is in followingUserUids.
    SocialPersonReferenceRow(
        person = item,
        followStatus = state.cardFollowStatuses[item.userUid] ?: item.followStatus,
        busy = item.userUid in state.followingUserUids,
        onProfile = onOpenProfile,
        onFollow = onFollowPerson,
    )
}
