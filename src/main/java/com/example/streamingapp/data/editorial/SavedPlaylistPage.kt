/*
 * Saved playlist entries for one page with pagination; entries default to empty.
 */
package com.example.streamingapp.data.editorial

import com.example.streamingapp.domain.model.social.SocialPagination

data class SavedPlaylistPage(
    val data: List<SavedPlaylistEntry> = emptyList(),
    val pagination: SocialPagination = SocialPagination()
)
