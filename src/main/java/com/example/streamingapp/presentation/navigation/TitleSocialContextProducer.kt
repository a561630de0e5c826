/*
 * Fills a Compose produceState holder with the social context of one title, fetched from the
 * people-discovery repository.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.runtime.ProduceStateScope
import com.example.streamingapp.domain.model.social.TitleSocialContext
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository

internal class TitleSocialContextProducer(
    private val peopleDiscoveryRepo: PeopleDiscoveryRepository,
    private val movieId: String,
) {
    suspend operator fun invoke(scope: ProduceStateScope<TitleSocialContext?>) {
        // runCatching turns any exception from the fetch into null, so a failed fetch leaves the
        // state null instead of crashing composition.
        scope.value = runCatching { peopleDiscoveryRepo.getTitleSocialContext(movieId) }
            .getOrNull()
    }
}
