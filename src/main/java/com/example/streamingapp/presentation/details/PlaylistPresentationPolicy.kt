/*
 * Pure rules for presenting a playlist detail screen: the layout variant, the tab order and
 * fallback tab, the journey preview size and the next unfinished title.
 */
package com.example.streamingapp.presentation.details

import com.example.streamingapp.data.editorial.EditorialWatchState

/**
 * A non-editorial playlist is always "USER". An editorial one keeps only the four listed requests
 * and falls back to "CINEMATIC_SPOTLIGHT" for null or anything else.
 */
fun playlistDetailVariant(editorial: Boolean, requested: String?): String = if (!editorial) "USER" else when (requested) {
    "EDITORIAL_STORY", "POSTER_MOSAIC", "WATCH_JOURNEY", "COMPACT_PLAYLIST_CAROUSEL" -> requested!!
    else -> "CINEMATIC_SPOTLIGHT"
}

/**
 * Returns the first title whose uid has no completed state, or null when every title is completed
 * or the list is empty.
 */
fun nextJourneyTitle(
    titles: List<String>,
    states: List<EditorialWatchState>,
): String? = titles.firstOrNull { uid -> states.none { it.titleUid == uid && it.completed } }

/**
 * Tab 1 appears only with creator posts and then sits between tabs 2 and 3.
 */
fun playlistDetailTabIds(hasCreatorPosts: Boolean): List<Int> =
    if (hasCreatorPosts) listOf(0, 2, 1, 3) else listOf(0, 2, 3)

/**
 * For example, selected 1 without creator posts falls back to 0.
 */
fun selectedPlaylistDetailTab(selected: Int, hasCreatorPosts: Boolean): Int =
    if (selected in playlistDetailTabIds(hasCreatorPosts)) selected else 0

/**
 * For example, 8 becomes 5 and -1 becomes 0.
 */
fun playlistJourneyPreviewSize(availableTitles: Int): Int = availableTitles.coerceIn(0, 5)

/**
 * Of the variants playlistDetailVariant returns, only "USER" shows no notes.
 */
fun playlistShowsEditorialNotes(variant: String): Boolean = variant in setOf(
    "CINEMATIC_SPOTLIGHT",
    "EDITORIAL_STORY",
    "POSTER_MOSAIC",
    "WATCH_JOURNEY",
    "COMPACT_PLAYLIST_CAROUSEL",
)

/**
 * True only for index 4 when there are at least five items, for example index 4 of 5.
 */
fun isPlaylistJourneyContinuation(index: Int, totalItems: Int): Boolean =
    index == 4 && totalItems > 4
