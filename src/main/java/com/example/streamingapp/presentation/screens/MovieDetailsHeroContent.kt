/*
 * Builds the hero section at the top of a movie's details screen from the loaded details, if any,
 * and the basic movie record. It works out the genres and the resume position, then hands them to
 * MovieHeroSection together with callbacks that share the title, raise the report or notes flags,
 * and start playback. The flags are MutableState values owned by the caller, so these callbacks
 * only ever set them to true.
 */
package com.example.streamingapp.presentation.screens

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.streamingapp.data.editorial.TitleEditorialNote
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.TitleDetails
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import com.example.streamingapp.presentation.details.MovieHeroSection

@Composable
private fun MovieDetailsHeroSectionContent(
    details: TitleDetails?,
    movie: Movie,
    showTitleNotes: MutableState<Boolean>,
    onBack: () -> Unit,
    context: Context,
    onPlay: (String, Int) -> Unit,
    peopleDiscoveryRepository: PeopleDiscoveryRepository,
    onSocialProfileClick: (String) -> Unit,
    detailsScrollState: LazyListState,
    titleNotes: MutableState<List<TitleEditorialNote>>,
    showReport: MutableState<Boolean>,
    browserWatch: (@Composable (Movie) -> Unit)?,
) {
    // Genres come from the details once loaded; otherwise the movie's single category is used, and
    // a blank category leaves an empty list.
    val resolvedGenres = details?.genres
        ?: listOf(movie.category).filter { genre -> genre.isNotBlank() }
    // Resume only when there is progress that has not reached the end of the title
    val resumeStartMillis = details?.progressSeconds
        ?.takeIf { seconds ->
            seconds > 0 &&
                (movie.durationSeconds <= 0 || seconds < movie.durationSeconds)
        }
        ?.times(1_000L) ?: 0L
    // Resume converts seconds to milliseconds: 90 seconds of progress on a 7,200-second title
    // starts at 90,000, while progress of 7,200 gives 0. The notes callback stays null when there
    // are no notes, and play always passes source index -1.
    MovieHeroSection(
        movie = movie,
        genres = resolvedGenres,
        onBackClick = onBack,
        onShareClick = {
            context.startActivity(
                Intent.createChooser(
                    Intent(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, movie.title),
                    "اشتراک‌گذاری فیلم",
                ),
            )
        },
        onReportClick = { showReport.value = true },
        onPlay = { onPlay(movie.id, -1) },
        resumeStartMillis = resumeStartMillis,
        peopleDiscoveryRepository = peopleDiscoveryRepository,
        onSocialProfileClick = onSocialProfileClick,
        scrollContainerState = detailsScrollState,
        onTitleNotesClick = titleNotes.value
            .takeIf { notes -> notes.isNotEmpty() }
            ?.let { { showTitleNotes.value = true } },
        browserWatch = {
            browserWatch?.invoke(movie)
        },
    )
}
