/*
 * Holds the home screen's community data: compatible people and following activity, both empty by
 * default.
 */
package com.example.streamingapp.presentation.home

import com.example.streamingapp.domain.model.social.CompatiblePerson
import com.example.streamingapp.domain.model.social.FollowingActivityItem

data class HomeCommunity(
    val people: List<CompatiblePerson> = emptyList(),
    val activities: List<FollowingActivityItem> = emptyList()
)
