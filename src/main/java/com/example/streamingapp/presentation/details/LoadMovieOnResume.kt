/*
 * Builds a suspend block that does nothing on its first run and calls viewModel.load(movieId) on
 * every later run, using the shared BooleanRef as the flag.
 */
package com.example.streamingapp.presentation.details

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

// Reloads the title on every resume except the first one.
internal fun loadMovieOnResume(
    resumedOnce: Ref.BooleanRef,
    viewModel: MovieDetailsViewModel,
    movieId: String,
): suspend CoroutineScope.() -> Unit = {
    if (resumedOnce.element) {
        viewModel.load(movieId)
    }
    resumedOnce.element = true
}
