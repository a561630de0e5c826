/*
 * Renders the playable part of a details list item as a series episode list, a membership purchase
 * prompt or a list of movie playback qualities. The lazy list calls invoke on an instance that
 * holds the movie, its details, the membership check, the UI state and the callbacks. Playback and
 * downloads are never done here: each tap is routed back through one of those callbacks.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.streamingapp.data.media.CatalogDownloadMode
import com.example.streamingapp.data.media.catalogDownloadMode
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.MovieDetails
import com.example.streamingapp.domain.model.MovieQuality
import com.example.streamingapp.domain.model.SeriesSeason
import com.example.streamingapp.presentation.profile.MembershipAccess
import com.example.streamingapp.presentation.profile.MembershipPurchaseCard
import com.example.streamingapp.presentation.theme.CinematicCard
import com.example.streamingapp.presentation.theme.CinematicPalette

/**
 * The state is read only in the movie branch and only during composition, so a change to
 * downloadQualities recomposes the item. That change matters only while playbackSources is empty.
 */
internal class RichMovieDetailsItemContent(
    private val movie: Movie,
    private val details: MovieDetails,
    private val onEpisodeDownload: (String, Int) -> Unit,
    private val onSeasonDownload: (SeriesSeason) -> Unit,
    private val onPlay: (String, Long, Int) -> Unit,
    private val membership: MembershipAccess,
    private val state: State<MovieDetailsUiState>,
    private val onSourceDownload: (Movie, MovieQuality) -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Series are checked first, so episode links show even without streaming membership. An
        // episode tap plays from position 0 with the episode's index. Movies list sources only
        // when membership.canStream is true.
        if (movie.type == "series") SeriesEpisodeLinks(details.seasons,onEpisodeDownload,onSeasonDownload){episodeId,index -> onPlay(episodeId,0L,index)}
        else if (!membership.canStream) MembershipPurchaseCard()
        else Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("منابع پخش موجود", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            // Fall back to the download qualities when the details carry no playback sources
            val qualities = details.playbackSources.ifEmpty { state.value.downloadQualities }.moviePlaybackSources(details.streamingUrls)
            // An empty list only adds this message under the heading, and the loop below then
            // draws no cards.
            if (qualities.isEmpty()) Text("در حال حاضر لینک پخشی موجود نیست")
            // A card plays from position 0 at its list index, so the index must follow the order
            // that moviePlaybackSources returns. Only the download button is disabled when
            // catalogDownloadMode is UNAVAILABLE, and the card stays playable.
            qualities.forEachIndexed { index, quality -> CinematicCard(Modifier.fillMaxWidth(), { onPlay(movie.id, 0L, index) }, 10.dp, CinematicPalette.elevated) { Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) { Icon(Icons.Default.PlayArrow, "پخش ${quality.quality}"); Text(quality.quality, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium); FilledTonalIconButton({ onSourceDownload(movie, quality) }, enabled = quality.catalogDownloadMode() != CatalogDownloadMode.UNAVAILABLE) { quality.qualityDownloadContent() } } } }
        }
    }
}
