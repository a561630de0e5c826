/*
 * Two-argument callback that forwards an activity id and its item to the view model to toggle a
 * like.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.FollowingActivityItem

internal class ToggleActivityLikeAction(
    private val viewModel: PeopleDiscoveryViewModel
) : Function2<String, FollowingActivityItem, Unit> {
    override fun invoke(activityId: String, item: FollowingActivityItem) {
        viewModel.toggleActivityLike(activityId, item)
    }
}
