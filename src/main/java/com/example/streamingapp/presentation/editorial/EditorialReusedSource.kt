/*
 * Renders one editorial section as a header row, an optional subtitle, a horizontal film carousel
 * and a stack of activity cards. The film scroller is wrapped in a one-item curated response and
 * passed through the home-section mapper, so the carousel uses the same HomeSection model as the
 * home screen. Taps are not handled here: each is forwarded by id to the caller's callbacks, and
 * film taps from both the carousel and the activity cards go to onTitle.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.streamingapp.data.editorial.EditorialSection
import com.example.streamingapp.data.recommendation.CuratedHomeSectionsResponse
import com.example.streamingapp.data.recommendation.toHomeSections
import com.example.streamingapp.domain.model.HomeSection
import com.example.streamingapp.presentation.components.SimpleMovieCard
import com.example.streamingapp.presentation.home.HomeActivityCard

/**
 * Editorial feed row fed by the section's film scroller or social preview.
 * Nothing is shown when both are empty.
 */
@Composable
fun EditorialReusedSource(
    section: EditorialSection,
    onTitle: (String) -> Unit,
    onPlaylist: (String) -> Unit,
    onProfile: (String) -> Unit,
    onReview: (String) -> Unit,
    onBrowse: (uid: String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only the first mapped section is kept; if there is no scroller, or the mapping yields an
    // empty list, this is null and the carousel is skipped.
    val homeSection = section.filmScroller
        ?.let { CuratedHomeSectionsResponse(listOf(it)).toHomeSections() }
        ?.firstOrNull()
    // A missing social preview is treated the same as one with no data.
    val activities = section.socialPreview?.data.orEmpty()
    // The section is dropped only when both sources are empty, so either one alone is enough to
    // show the header.
    if (homeSection == null && activities.isEmpty()) return
    Column(
        modifier = modifier.fillMaxWidth().padding(vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        ) {
            // A blank title, including whitespace only, falls back to the mapped section's title,
            // then to an empty string.
            Text(
                text = section.title.ifBlank { homeSection?.title.orEmpty() },
                style = MaterialTheme.typography.titleSmall.copy(fontSize = 16.sp),
                modifier = Modifier.weight(1f),
            )
            // The browse action appears only when pagination reports more items, and it passes the
            // section uid rather than a title id.
            if (section.pagination.hasMore) {
                TextButton(onClick = { onBrowse(section.uid) }, content = ComposableSingletonsEditorialReusedSourceKt.viewAllLabel)
            }
        }
        section.subtitle?.let { subtitle ->
            Text(
                text = subtitle,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(horizontal = 16.dp),
            )
        }
        if (homeSection != null) {
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Items are keyed by movie id, so the ids within one section must be distinct for
                // the lazy row to accept them.
                items(homeSection.items, key = { it.movie.id }) { item ->
                    SimpleMovieCard(item.movie, onClick = { onTitle(item.movie.id) }, compact = true)
                }
            }
        }
        // Activities are composed eagerly in a plain loop, so every card is built regardless of
        // the list's length.
        activities.forEach { activity ->
            Column(
                modifier = Modifier.padding(horizontal = 16.dp),
            ) {
                HomeActivityCard(
                    activity = activity,
                    onProfile = onProfile,
                    onTitle = onTitle,
                    onPlaylist = onPlaylist,
                    onReview = onReview,
                )
            }
        }
    }
}
