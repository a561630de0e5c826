/*
 * Helpers for the section catalog: a scroll threshold for paging, and a merge that lays fetched
 * items over the section's own items.
 */
@file:JvmName("HomeSectionCatalogViewModelKt")

package com.example.streamingapp.presentation.home

import com.example.streamingapp.domain.model.HomeSection
import com.example.streamingapp.domain.model.HomeSectionPage

fun catalogViewportNeedsPage(lastVisibleIndex: Int, totalItems: Int): Boolean =
    totalItems > 0 && lastVisibleIndex >= 0 && lastVisibleIndex >= totalItems - 6

fun HomeSectionPage.withHomeSectionContext(section: HomeSection): HomeSectionPage {
    val sectionItems = section.items.associateBy { item ->
        "${item.movie.type}:${item.movie.id}"
    }
    return copy(
        items = items.map { item ->
            val sectionItem = sectionItems["${item.movie.type}:${item.movie.id}"]
            if (sectionItem == null) item
            else sectionItem.copy(
                movie = item.movie,
                attribution = item.attribution ?: sectionItem.attribution
            )
        }
    )
}
