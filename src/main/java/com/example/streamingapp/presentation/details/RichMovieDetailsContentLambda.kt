/*
 * Captures the full argument set of one richMovieDetailsContent call as read-only properties so
 * the Compose runtime can replay that call later through the Function2<Composer, Int, Unit>
 * interface. Data flows one way: the constructor freezes the values, and each invoke passes them
 * unchanged into richMovieDetailsContent, together with the Composer and flag integer supplied by
 * the runtime. No state is shared or mutated here. Because every property is a val, any differing
 * argument requires a new instance.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.runtime.Composer
import com.example.streamingapp.data.editorial.EditorialPagination
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.domain.discovery.PreparedSimilarTitles
import com.example.streamingapp.domain.model.Genre
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import com.example.streamingapp.presentation.chat.ChatMoviePickerViewModel

// Recomposition entry that re-runs the details screen with the captured arguments.
class RichMovieDetailsContentLambda(
    val viewModel: MovieDetailsViewModel,
    val movieId: String,
    val onPlay: (streamUrl: String, resumeMs: Long, durationMinutes: Int) -> Unit,
    val onSocialProfileClick: (userId: String) -> Unit,
    val onReportSubmit: (reason: String, description: String?) -> Unit,
    val onReportCancel: (reason: String, description: String?) -> Unit,
    val onSaveNote: (note: String?) -> Unit,
    val onRemoveNote: (noteId: String) -> Unit,
    val onToggleWatchlist: (isInWatchlist: Boolean) -> Unit,
    val onRate: (rating: Int) -> Unit,
    val onShare: (movie: Movie) -> Unit,
    val onAddToList: (movie: Movie) -> Unit,
    val chatViewModel: ChatMoviePickerViewModel,
    val onOpenChat: () -> Unit,
    val similarTitles: PreparedSimilarTitles,
    val isInWatchlist: Boolean,
    val isFavorite: Boolean,
    val onFavoriteClick: () -> Unit,
    val onSelectTab: (tab: DetailsTab) -> Unit,
    val interactionState: TitleInteractionUiState,
    val onBack: () -> Unit,
    val onRetry: () -> Unit,
    val onPlayTrailer: () -> Unit,
    val onShowReport: () -> Unit,
    val onExpandCast: () -> Unit,
    val onCollapseCast: () -> Unit,
    val peopleRepository: PeopleDiscoveryRepository,
    val showFlag: Boolean,
    val onPersonClick: (castId: String) -> Unit,
    val onDetailsLoaded: (movieId: String, title: String) -> Unit,
    val genres: List<Genre>,
    val onEditorialClick: (String) -> Unit,
    val onEditorialDismiss: (String) -> Unit,
    val pagination: EditorialPagination,
    val onLoadMore: () -> Unit,
    val isLoading: Boolean,
    val movieType: String,
    val editorialRepository: EditorialRepository,
    val browserWatch: ((movie: Movie, composer: Composer, changed: Int) -> Unit)?,
    val `$changed`: Int,
    val `$changed1`: Int,
    val `$changed2`: Int,
    val `$changed3`: Int,
    val `$changed4`: Int,
    val `$changed5`: Int,
) : Function2<Composer, Int, Unit> {
    // The incoming changedFlags is forwarded alongside the six stored $changed masks, so the
    // callee receives both the captured change state and the flags of this particular invocation.
    override fun invoke(composer: Composer, changedFlags: Int) {
        // Argument order must match richMovieDetailsContent's parameter list exactly. Several
        // callbacks share a signature, such as onReportSubmit and onReportCancel or onExpandCast
        // and onCollapseCast, so a swap would still compile but would route taps to the wrong
        // handler.
        richMovieDetailsContent(viewModel, movieId, onPlay, onSocialProfileClick, onReportSubmit, onReportCancel, onSaveNote, onRemoveNote, onToggleWatchlist, onRate, onShare, onAddToList, chatViewModel, onOpenChat, similarTitles, isInWatchlist, isFavorite, onFavoriteClick, onSelectTab, interactionState, onBack, onRetry, onPlayTrailer, onShowReport, onExpandCast, onCollapseCast, peopleRepository, showFlag, onPersonClick, onDetailsLoaded, genres, onEditorialClick, onEditorialDismiss, pagination, onLoadMore, isLoading, movieType, editorialRepository, browserWatch, `$changed`, `$changed1`, `$changed2`, `$changed3`, `$changed4`, `$changed5`, composer, changedFlags
        )
    }
}
