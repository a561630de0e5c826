/*
 * Function object that hands a following-activity item to the view model for comment deletion,
 * usable wherever an item-taking callback is expected.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.FollowingActivityItem

internal class DeleteActivityCommentAction(
    private val viewModel: PeopleDiscoveryViewModel
) : Function1<FollowingActivityItem, Unit> {
    override fun invoke(item: FollowingActivityItem) {
        viewModel.deleteActivityComment(item)
    }
}
