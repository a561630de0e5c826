/*
 * Rebuilds a scope's activity feed by refetching pages 1 through its retained count and merging
 * them into one page.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.DiscoveryActivityPage
import com.example.streamingapp.domain.model.social.PeopleFilters

internal suspend fun PeopleDiscoveryViewModel.loadDiscoveryActivity(
    retainedPages: Map<String, Int>,
    scope: String,
    filters: PeopleFilters
): DiscoveryActivityPage {
    // Reload every page already retained for this scope so the list keeps its length.
    val pages = (1..(retainedPages[scope] ?: 1)).map { page ->
        repository.getDiscoveryActivity(
            scope,
            page,
            if (scope == "public") filters else PeopleFilters()
        )
    }
    // The first occurrence wins, so an activity on both page 1 and page 2 keeps its page-1 copy.
    val merged = pages.flatMap { it.data }
        .distinctBy { it.activityUid }

    // Pagination comes from the last page fetched, which is page 3 when three pages are retained.
    return DiscoveryActivityPage(merged, pages.last().pagination)
}
