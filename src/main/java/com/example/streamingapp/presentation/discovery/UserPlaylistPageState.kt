/*
 * Tracks paging of playlist summaries, starting at page 1 with hasMore true before any load.
 */
package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.domain.model.social.SocialPlaylistSummary

data class UserPlaylistPageState(
    val items: List<SocialPlaylistSummary> = emptyList(),
    val nextPage: Int = 1,
    val hasMore: Boolean = true,
    val loading: Boolean = false,
    val error: String? = null,
    val total: Int = 0,
) {
    /**
     * Stays true while nextPage is still 1 and no error is set; a failed first load makes it
     * false.
     */
    val awaitingFirstPage: Boolean get() = nextPage == 1 && error == null
}
