/*
 * Holds the movie details screen state as one immutable snapshot. The defaults describe the first
 * load: isLoading is true, and all content is null or empty.
 */
package com.example.streamingapp.presentation.details

import com.example.streamingapp.domain.model.MovieDetails
import com.example.streamingapp.domain.model.MovieQuality
import com.example.streamingapp.domain.model.PaginatedComments
import com.example.streamingapp.domain.model.Playlist
import com.example.streamingapp.domain.model.social.TitleSocialContext

/**
 * Because this is a data class, copy() derives changed snapshots, and equals compares every field.
 */
data class MovieDetailsUiState(
    val isLoading: Boolean = true,
    val details: MovieDetails? = null,
    val comments: PaginatedComments? = null,
    val isLoadingComments: Boolean = false,
    val isSubmittingComment: Boolean = false,
    val camSnackbarShown: Boolean = false,
    val socialContext: TitleSocialContext? = null,
    val downloadQualities: List<MovieQuality> = emptyList(),
    val playlists: List<Playlist> = emptyList(),
    val isLoadingSocialContext: Boolean = false,
    val detailEngagementConsent: Boolean = false,
    val error: String? = null
)
