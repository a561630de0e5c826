/*
 * Loads review feed items from the view model's repository.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.SocialReviewFeedItem

class FetchReviewFeed(
    private val model: PeopleDiscoveryViewModel,
) {
    /**
     * Suspending call; no filtering or ordering is applied here.
     */
    suspend operator fun invoke(): List<SocialReviewFeedItem> = model.repository.getReviewFeed()
}
