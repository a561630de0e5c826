/*
 * Passes the given people filters to the view model's repository and returns its trending person
 * cards unchanged.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.PeopleFilters
import com.example.streamingapp.domain.model.social.SocialPersonCard

internal suspend fun PeopleDiscoveryViewModel.fetchTrendingPeople(
    filters: PeopleFilters
): List<SocialPersonCard> = repository.getTrendingPeople(filters)
