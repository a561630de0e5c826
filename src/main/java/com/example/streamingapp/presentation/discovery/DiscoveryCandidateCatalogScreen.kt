/*
 * Shows discovery recommendations in the shared home section catalog grid. The catalog view model
 * drives paging, sorting, filters and retry. The discovery view model supplies live per-title
 * interaction state and receives the click, detail-view, like and seen events. Each recommendation
 * becomes a DiscoveryItem. catalogMovie builds a Movie for an item with none attached.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.example.streamingapp.data.recommendation.toDiscoveryItem
import com.example.streamingapp.domain.discovery.DiscoveryItem
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.UserMovieInteraction
import com.example.streamingapp.domain.model.VideoScoreState
import com.example.streamingapp.presentation.home.HomeSectionCatalogScreen
import com.example.streamingapp.presentation.home.HomeSectionCatalogViewModel
import com.example.streamingapp.presentation.home.HomeSectionPoster

/** Returns the attached catalog movie, or builds a minimal one from the discovery item. */
fun DiscoveryItem.catalogMovie(): Movie {
    // An attached catalog movie always wins. Otherwise fields the item lacks get empty strings,
    // zero or false, and the poster URL doubles as the thumbnail.
    val movie = catalogMovie
    if (movie != null) return movie
    return Movie(
        id = content.publicContentUid,
        type = content.contentType.wireValue,
        title = title,
        description = "",
        thumbnailUrl = posterUrl,
        posterUrl = posterUrl,
        backdropUrl = backdropUrl.orEmpty(),
        hlsUrl = "",
        categoryId = "",
        category = "",
        durationSeconds = (runtimeMinutes ?: 0) * 60,
        releaseYear = releaseYear,
        imdbRating = 0.0,
        ageRating = ageRating.orEmpty(),
        isFeatured = false,
        popularityScore = 0,
        persianTitle = persianTitle,
        runtimeMinutes = runtimeMinutes,
    )
}

@Composable
fun DiscoveryCandidateCatalogScreen(
    viewModel: DiscoveryViewModel,
    catalogViewModel: HomeSectionCatalogViewModel,
    onOpen: (DiscoveryItem) -> Unit,
) {
    // Collected as state so a like or seen change recomposes the posters.
    val discoveryState by viewModel.state.collectAsState()
    val catalogState by catalogViewModel.state.collectAsState()
    // linkedMapOf keeps the sort options in the order shown, with "rank" first.
    HomeSectionCatalogScreen(
        catalogState,
        catalogViewModel::sort,
        catalogViewModel::applyFilters,
        catalogViewModel::more,
        catalogViewModel::retry,
        linkedMapOf(
            "rank" to "ترتیب پیشنهادها",
            "newest" to "جدیدترین",
            "rating" to "بیشترین امتیاز",
        ),
    ) { recommendation ->
        val item = recommendation.toDiscoveryItem()
        // Live interactions keyed by analysisTitleUid override the item's own snapshot. Only liked
        // maps to LIKED; anything else shows as NONE.
        val snapshot = discoveryState.interactions[item.content.analysisTitleUid] ?: item.interaction
        HomeSectionPoster(
            recommendation.movie,
            UserMovieInteraction(
                if (snapshot.liked) VideoScoreState.LIKED else VideoScoreState.NONE,
                snapshot.saved,
                snapshot.seen,
            ),
            false,
            {
                // Records the click, then the detail view, before handing the item to onOpen.
                viewModel.recordClick(item)
                viewModel.recordDetailView(item)
                onOpen(item)
            },
            { viewModel.onLike(item) },
            { viewModel.onSeen(item) },
        )
    }
}
