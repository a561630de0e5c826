/*
 * One home refresh's result as MainViewModel.refreshHome collects it, and how it is folded into
 * the screen state: the rows it loaded replace the shown ones; a row it left null keeps what the
 * state already holds.
 */
package com.example.streamingapp.presentation.screens

import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.model.Category
import com.example.streamingapp.domain.model.Movie
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.flow.update

internal data class HomeData(
    val loading: Boolean,
    val error: String?,
    val newest: List<Movie>,
    val popular: List<Movie>,
    val recommendations: List<Movie>,
    val continueWatching: List<Movie>,
    val categories: List<Category>,
    val featured: List<Movie>?,
    val becauseYouWatched: List<Movie>?,
    val history: List<Movie>?,
)

internal fun StreamingUiState.applyHome(data: HomeData): StreamingUiState = copy(
    homeLoading = data.loading,
    homeError = data.error,
    newest = data.newest,
    popular = data.popular,
    recommendations = data.recommendations,
    continueWatching = data.continueWatching,
    categories = data.categories,
    featured = data.featured ?: featured,
    becauseYouWatched = data.becauseYouWatched ?: becauseYouWatched,
    history = data.history ?: history,
)

/**
 * Runs one fail-soft load: showError is called first with the current state (refreshHome uses it
 * to mark the load as running and clear the old error), then load's result is folded in with
 * applyData, or its failure with applyError, keeping the rows already shown; either way
 * applyLoading(false) ends it. Nothing is written once isCurrent turns false.
 */
internal suspend fun <T> MainViewModel.failSoftAsyncLoad(
    showError: (StreamingUiState) -> Unit,
    load: suspend () -> T,
    applyLoading: (StreamingUiState, Boolean) -> StreamingUiState,
    applyError: (StreamingUiState, String) -> StreamingUiState,
    applyData: (StreamingUiState, T) -> StreamingUiState,
    isCurrent: () -> Boolean,
) {
    showError(state.value)
    try {
        val data = load()
        if (isCurrent()) mutableState.update { applyLoading(applyData(it, data), false) }
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (error: Exception) {
        if (isCurrent()) {
            mutableState.update {
                applyLoading(applyError(it, persianUserError(error, "دریافت اطلاعات خانه ناموفق بود؛ دوباره تلاش کنید.")), false)
            }
        }
    }
}
