/*
 * Narrows discovery screen data to the selected content tab. The ALL tab returns its input
 * unchanged, and every other tab gets copies with lists filtered by item kind or content type.
 * filterDiscoveryEditorial handles editorial sections, and filterDiscoveryState handles the feed
 * lists, trend selections and mood sections. discoveryTrendSectionVisible decides separately
 * whether the trends block is shown. All the functions are pure and need no particular call order.
 */
package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.data.editorial.EditorialSection
import com.example.streamingapp.domain.discovery.ContentType

fun discoveryTrendSectionVisible(state: DiscoveryUiState, tab: DiscoveryContentTab): Boolean {
    // The trends block is shown if any trend data, any selected trend item or an error stored
    // under "trends" exists. This lets an error still appear when the lists are empty.
    return tab != DiscoveryContentTab.PLAYLISTS &&
        (state.feed.trends.isNotEmpty() ||
            state.selectedTrendItems.isNotEmpty() ||
            state.sectionErrors["trends"] != null)
}

fun filterDiscoveryEditorial(sections: List<EditorialSection>, tab: DiscoveryContentTab): List<EditorialSection> {
    // The ALL tab returns the same list instance, not a copy.
    if (tab == DiscoveryContentTab.ALL) return sections
    return sections.map { section ->
        val items = section.items.filter { content ->
            when (tab) {
                // A playlist item also needs a canonical playlist uid, so a playlist without one
                // is dropped.
                DiscoveryContentTab.PLAYLISTS ->
                    content.kind == "PLAYLIST" && content.canonicalPlaylistUid != null
                // Keeps non-playlist content linked to at least one movie or series title,
                // compared case-insensitively.
                DiscoveryContentTab.TITLES ->
                    content.kind != "PLAYLIST" && content.catalogTitles.any { title ->
                        title.type.equals("MOVIE", ignoreCase = true) ||
                            title.type.equals("SERIES", ignoreCase = true)
                    }
                DiscoveryContentTab.POSTS -> false
                DiscoveryContentTab.ALL -> true
            }
        }
        // The type falls back from the prepared item to its movie and then its series. A null type
        // matches nothing, and scroller items survive only on the titles tab.
        val scroller = section.filmScroller?.let { curated ->
            curated.copy(
                items = curated.items.orEmpty().filter { prepared ->
                    val type = prepared.type ?: prepared.movie?.type ?: prepared.series?.type
                    when (tab) {
                        DiscoveryContentTab.TITLES ->
                            type.equals("MOVIE", ignoreCase = true) ||
                                type.equals("SERIES", ignoreCase = true)
                        else -> false
                    }
                },
            )
        }
        // A section survives only with items or scroller items left. For example, a section
        // holding just a post is dropped on every non-ALL tab.
        section.copy(items = items, filmScroller = scroller, socialPreview = null)
    }.filter { it.items.isNotEmpty() || !it.filmScroller?.items.isNullOrEmpty() }
}

fun filterDiscoveryState(state: DiscoveryUiState, tab: DiscoveryContentTab): DiscoveryUiState {
    if (tab == DiscoveryContentTab.ALL) return state
    val playlists = tab == DiscoveryContentTab.PLAYLISTS
    // On the playlists tab every accepts-filtered list empties, and only similarTastePlaylists
    // survives. Recommended and personal playlists clear on every non-ALL tab. Mood sections stay
    // on other tabs even when their items filter out.
    return state.copy(
        feed = state.feed.copy(
            recentDetails = state.feed.recentDetails.filter { it.content.contentType.accepts(tab) },
            personalTaste = state.feed.personalTaste.filter { it.content.contentType.accepts(tab) },
            bridgeRecommendations = state.feed.bridgeRecommendations.filter { it.item.content.contentType.accepts(tab) },
            discoveryRecommendations = state.feed.discoveryRecommendations.filter { it.content.contentType.accepts(tab) },
            discoveryMix = state.feed.discoveryMix.filter { it.content.contentType.accepts(tab) },
            similarUsersTrend = state.feed.similarUsersTrend.filter { it.content.contentType.accepts(tab) },
            trends = state.feed.trends.filter { it.item.content.contentType.accepts(tab) },
            selectedRecommendations = if (playlists) null else state.feed.selectedRecommendations,
            similarTastePlaylists = if (playlists) state.feed.similarTastePlaylists else emptyList(),
            trendingPlaylists = emptyList(),
            latestPublicPlaylists = emptyList(),
        ),
        selectedTrendItems = state.selectedTrendItems.filter { it.item.content.contentType.accepts(tab) },
        moodDiscoveries = if (playlists) emptyList() else state.moodDiscoveries.map { section ->
            section.copy(items = section.items.filter { it.content.contentType.accepts(tab) })
        },
    )
}

// Only the titles tab keeps items, and only movies and series.
private fun ContentType?.accepts(tab: DiscoveryContentTab): Boolean = when (tab) {
    // A null content type matches neither case and is rejected.
    DiscoveryContentTab.TITLES -> this == ContentType.MOVIE || this == ContentType.SERIES
    else -> false
}
