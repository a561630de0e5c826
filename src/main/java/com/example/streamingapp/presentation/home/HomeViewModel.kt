/*
 * Removes watched titles from home sections and smart playlists by matching both the movie id and
 * the series id against one seen set. A series id in that set therefore removes every item that
 * carries it.
 */
package com.example.streamingapp.presentation.home

import com.example.streamingapp.domain.model.HomeSection
import com.example.streamingapp.domain.model.HomeSectionType

/**
 * Drops every item whose movie id or series id is in [seen] from the personalized
 * sections. Other sections pass through untouched.
 */
internal fun excludeSeenFromSections(
    sections: List<HomeSection>,
    seen: Set<String>,
): List<HomeSection> = sections.map { section ->
    // The rewatch and global trending sections keep watched titles.
    if (section.id in setOf("rewatch", "global_trending") ||
        (!section.personalizedRanking && section.type != HomeSectionType.PERSONALIZED)
    ) {
        // A section is kept as is if its id is rewatch or global_trending, or if it neither uses
        // personalized ranking nor has the PERSONALIZED type.
        section
    } else {
        section.copy(
            items = section.items.filterNot { item ->
                item.movie.id in seen || item.movie.seriesId in seen
            },
        )
    }
}

/**
 * Same exclusion over the sections and the smart playlists. Only personalized
 * playlists are filtered; the others stay untouched.
 */
internal fun HomeSectionsState.Success.excludingSeen(
    seen: Set<String>,
): HomeSectionsState.Success {
    val keptSections = excludeSeenFromSections(sections, seen)
    // Playlists that are not personalized are returned as the same instances.
    val keptPlaylists = playlists.map { pl ->
        if (!pl.isPersonalized) return@map pl
        val kept = pl.items.filterNot { it.movie.id in seen || it.movie.seriesId in seen }
        pl.copy(items = kept)
    }
    // All other fields of Success are carried over unchanged by copy.
    return copy(sections = keptSections, playlists = keptPlaylists)
}
