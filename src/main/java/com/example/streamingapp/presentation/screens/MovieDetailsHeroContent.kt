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
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.domain.discovery.ContentReference
import com.example.streamingapp.domain.discovery.PreparedSimilarTitles
import com.example.streamingapp.domain.model.social.TitleSocialContext
import com.example.streamingapp.presentation.chat.ChatMoviePickerSheet
import com.example.streamingapp.presentation.chat.ChatMoviePickerViewModel
import com.example.streamingapp.presentation.details.MovieInteractionActions
import com.example.streamingapp.presentation.details.SimilarTitlesRow
import com.example.streamingapp.presentation.details.TitleEditorialNotesDialog
import com.example.streamingapp.presentation.details.TitleInteractionUiState
import com.example.streamingapp.presentation.details.cinematicDetailsBackground

@Composable
internal fun MovieDetailsHeroSectionContent(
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
        onBack = onBack,
        onShare = {
            context.startActivity(
                Intent.createChooser(
                    Intent(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, movie.title),
                    "اشتراک‌گذاری فیلم",
                ),
            )
        },
        onReport = { showReport.value = true },
        onPlay = { onPlay(movie.id, -1) },
        price = resumeStartMillis,
        peopleRepository = peopleDiscoveryRepository,
        onSocialProfileClick = onSocialProfileClick,
        scrollState = detailsScrollState,
        onNotes = titleNotes.value
            .takeIf { notes -> notes.isNotEmpty() }
            ?.let { { showTitleNotes.value = true } },
        browserWatch = {
            browserWatch?.invoke(movie)
        },
    )
}

/*
 * The catalog details page of one title, read from MainViewModel's selected details: the hero,
 * interactions, the qualities to play or download, cast, similar titles, the social context,
 * articles and user reviews with their votes and form. The title is selected on entry and the
 * parts below show only once the selected details belong to this title. Playback, downloads,
 * reports and navigation go back to the caller.
 */

@Composable
fun MovieDetailsScreen(
    viewModel: MainViewModel,
    movieId: String,
    onPlayMovie: (movieId: String, sourceIndex: Int) -> Unit,
    onBack: () -> Unit,
    onDownload: (sourceUrl: String) -> Unit,
    onOpenSimilarMovie: (String) -> Unit,
    chatPickerViewModel: ChatMoviePickerViewModel,
    discoveryRecommendationId: String?,
    semanticReason: String?,
    preparedSimilarTitles: PreparedSimilarTitles,
    preparedSimilarEnabled: Boolean,
    preparedSimilarHasMore: Boolean,
    onLoadMorePreparedSimilarTitles: () -> Unit,
    onOpenDiscoveryReference: (ContentReference) -> Unit,
    titleSocialContext: TitleSocialContext?,
    onOpenPerson: (String) -> Unit,
    onOpenCinematicDna: (String) -> Unit,
    onOpenCollection: (String) -> Unit,
    titleInteraction: TitleInteractionUiState,
    onNotifyAvailable: () -> Unit,
    onToggleWatchlist: () -> Unit,
    onRecordFavoriteTaste: () -> Unit,
    onSetSeenAnswer: () -> Unit,
    onDismissSeenAnswer: () -> Unit,
    onOpenLogin: () -> Unit,
    searchRepository: PeopleDiscoveryRepository,
    onSubmitReport: (movieId: String, reason: String) -> Unit,
    editorialRepository: EditorialRepository,
    browserWatchBanner: @Composable (Movie?) -> Unit,
    streamDownloadEnabled: Boolean,
    onStreamDownloadEnabledChange: (Boolean) -> Unit,
) {
    LaunchedEffect(movieId) { viewModel.selectMovie(movieId) }
    val state = viewModel.state.collectAsState()
    val details = state.value.selectedDetails?.takeIf { state.value.selectedMovieId == movieId }
    val movie = details?.movie ?: state.value.selectedMovie?.takeIf { it.id == movieId }
    val context = LocalContext.current
    val listState = rememberLazyListState()
    val showTitleNotes = remember(movieId) { mutableStateOf(false) }
    val titleNotes = remember(movieId) { mutableStateOf<List<TitleEditorialNote>>(emptyList()) }
    val showReport = remember { mutableStateOf(false) }
    val showAddToChat = remember { mutableStateOf(false) }
    val rating = remember(movieId) { mutableIntStateOf(8) }
    val reviewBody = remember(movieId) { mutableStateOf("") }
    LaunchedEffect(movieId, editorialRepository) {
        titleNotes.value = runCatching { editorialRepository.titleNotes(movieId) }.getOrDefault(emptyList())
    }
    if (movie == null) {
        Box(Modifier.fillMaxSize().cinematicDetailsBackground(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        return
    }
    LazyColumn(
        state = listState,
        modifier = Modifier.fillMaxSize().cinematicDetailsBackground(),
        contentPadding = PaddingValues(bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item(key = "hero") {
            MovieDetailsHeroSectionContent(
                details = details,
                movie = movie,
                showTitleNotes = showTitleNotes,
                onBack = onBack,
                context = context,
                onPlay = onPlayMovie,
                peopleDiscoveryRepository = searchRepository,
                onSocialProfileClick = onOpenCinematicDna,
                detailsScrollState = listState,
                titleNotes = titleNotes,
                showReport = showReport,
                browserWatch = { browserWatchBanner(it) },
            )
        }
        item(key = "actions") {
            Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                semanticReason?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.labelMedium) }
                if (!movie.isReleased) {
                    OutlinedButton(onClick = onNotifyAvailable, modifier = Modifier.fillMaxWidth()) { Text("اعلان زمان انتشار") }
                }
                MovieInteractionActions(
                    state = titleInteraction,
                    onLike = onRecordFavoriteTaste,
                    onDislike = {},
                    onSave = onToggleWatchlist,
                    onSeen = onSetSeenAnswer,
                    onNotSeen = onDismissSeenAnswer,
                    onLoginRequired = onOpenLogin,
                )
                OutlinedButton(onClick = { showAddToChat.value = true }, modifier = Modifier.fillMaxWidth()) { Text("ارسال به گفتگو") }
                androidx.compose.foundation.layout.Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("ذخیره همزمان با پخش", modifier = Modifier.weight(1f))
                    Switch(checked = streamDownloadEnabled, onCheckedChange = onStreamDownloadEnabledChange)
                }
                Text(movie.overview ?: movie.description, style = MaterialTheme.typography.bodyMedium)
            }
        }
        val qualities = details?.qualities.orEmpty()
        if (qualities.isNotEmpty()) {
            val qualityItem = MovieQualityItemContent(
                items = qualities,
                onPlay = { _, index -> onPlayClick(onPlayMovie, movie, index.toIntOrNull() ?: -1) },
                movie = movie,
                onDownload = { index -> qualities.getOrNull(index)?.let { onDownloadClick(onDownload, it) } },
            )
            items(qualities.size) { index -> qualityItem(this, index) }
        }
        details?.cast?.takeIf { it.isNotEmpty() }?.let { cast ->
            item(key = "cast") {
                SimilarTitlesRow("بازیگران", cast.map { Triple(it.id, it.name, it.photoUrl) }, onOpenPerson, false) {}
            }
        }
        val prepared = (preparedSimilarTitles.personalized + preparedSimilarTitles.generic).map { it.item }
        if (preparedSimilarEnabled && prepared.isNotEmpty()) {
            item(key = "prepared_similar") {
                SimilarTitlesRow(
                    "عناوین مشابه",
                    prepared.map { Triple(it.content.publicContentUid, it.persianTitle ?: it.title, it.posterUrl) },
                    { uid -> prepared.firstOrNull { it.content.publicContentUid == uid }?.let { onOpenDiscoveryReference(it.content) } },
                    preparedSimilarHasMore,
                    onLoadMorePreparedSimilarTitles,
                )
            }
        } else if (!details?.related.isNullOrEmpty()) {
            item(key = "related") {
                SimilarTitlesRow("عناوین مشابه", details!!.related.map { Triple(it.id, it.title, it.posterUrl) }, onOpenSimilarMovie, false) {}
            }
        }
        titleSocialContext?.let { social ->
            item(key = "social") { MovieDetailsSocialContextItem(social, onOpenCinematicDna, onOpenCollection) }
        }
        details?.blogs?.takeIf { it.isNotEmpty() }?.let { blogPostItems(it) }
        item(key = "review_form") {
            MovieDetailsReviewFormItem(viewModel, movie, state, rating, reviewBody)
        }
        reviewItems(details?.reviews.orEmpty(), state, viewModel, movie)
    }
    if (showReport.value) {
        ModalBottomSheet(onDismissRequest = { showReport.value = false }) {
            Column(Modifier.fillMaxWidth().padding(16.dp)) {
                Text("گزارش مشکل", style = MaterialTheme.typography.titleMedium)
                ReportReasonsContent(onReport = onSubmitReport, movie = movie, showReport = showReport)
            }
        }
    }
    if (showAddToChat.value) {
        ChatMoviePickerSheet(
            viewModel = chatPickerViewModel,
            movieId = movieId,
            onDismiss = { showAddToChat.value = false },
            onAdded = { showAddToChat.value = false },
            contentType = if (movie.type == "series") "series" else "movie",
        )
    }
    if (showTitleNotes.value && titleNotes.value.isNotEmpty()) {
        TitleEditorialNotesDialog(
            notes = titleNotes.value,
            carousel = titleNotes.value.size > 1,
            onDismiss = { showTitleNotes.value = false },
            onPlay = { id -> showTitleNotes.value = false; onPlayMovie(id, -1) },
        )
    }
}
