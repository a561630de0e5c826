/*
 * Re-fetches the canonical profile of each given user, one at a time, and copies its follow state
 * into every part of the state that shows that user. A revision snapshot is taken from
 * relationshipMutationRevisions before each fetch. It is compared again inside the update, so a
 * local follow change made during the fetch is not overwritten. A failed or null fetch skips only
 * that user.
 */
package com.example.streamingapp.presentation.chat.discovery

import kotlinx.coroutines.flow.update

internal suspend fun PeopleDiscoveryViewModel.refreshPendingRelationships(userUids: List<String>) {
    userUids.forEach { uid ->
        val startRevision = relationshipMutationRevisions[uid] ?: 0L
        val freshProfile = isolated { repository.getCanonicalProfile(uid) }.getOrNull() ?: return@forEach

        mutableState.update { current ->
            // Skip the merge when a relationship mutation for this user happened meanwhile or is in flight.
            val currentRevision = relationshipMutationRevisions[uid] ?: 0L
            // On merge, compatibleProfiles only replaces an existing entry and never adds one. A
            // null followStatus removes the user's card status. The list cards get only
            // followStatus and canFollow.
            if (currentRevision != startRevision) current
            else if (uid in current.followingUserUids || uid in current.chatRequestBusyUsers) current
            else current.copy(compatibleProfiles = if (uid in current.compatibleProfiles) current.compatibleProfiles + (uid to freshProfile) else current.compatibleProfiles,
                cardFollowStatuses = if (freshProfile.followStatus == null) current.cardFollowStatuses-uid else current.cardFollowStatuses+(uid to freshProfile.followStatus),
                selectedSocialProfile = if (current.selectedSocialProfile?.userUid==uid) freshProfile else current.selectedSocialProfile,
                profilePeople = current.profilePeople.map{ card ->
                    if(card.userUid==uid) card.copy(followStatus=freshProfile.followStatus, canFollow=freshProfile.canFollow)
                    else card
                },
                ownFollowing = current.ownFollowing.map{ card ->
                    if(card.userUid==uid) card.copy(followStatus=freshProfile.followStatus, canFollow=freshProfile.canFollow)
                    else card
                },
                ownFollowers = current.ownFollowers.map{ card ->
                    if(card.userUid==uid) card.copy(followStatus=freshProfile.followStatus, canFollow=freshProfile.canFollow)
                    else card
                })
        }
    }
}
