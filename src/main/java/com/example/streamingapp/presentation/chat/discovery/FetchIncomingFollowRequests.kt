/*
 * Loads incoming follow requests through the view model's repository.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.IncomingFollowRequest

class FetchIncomingFollowRequests(
    private val model: PeopleDiscoveryViewModel,
) {
    /**
     * Returns the repository's list as is, suspending until it completes.
     */
    suspend operator fun invoke(): List<IncomingFollowRequest> = model.repository.getIncomingFollowRequests()
}
