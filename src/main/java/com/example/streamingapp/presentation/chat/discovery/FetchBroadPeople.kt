/*
 * Loads broad people cards from the view model's repository.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.SocialPersonCard

class FetchBroadPeople(
    private val model: PeopleDiscoveryViewModel,
) {
    /**
     * Called as a function; the repository's list passes through unchanged.
     */
    suspend operator fun invoke(): List<SocialPersonCard> = model.repository.getBroadPeople()
}
