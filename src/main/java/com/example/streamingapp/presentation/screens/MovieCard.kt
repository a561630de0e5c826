/*
 * Wraps MovieCardContent in the theme's full-width CinematicCard so it can be placed as an item in
 * a lazy list.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.example.streamingapp.presentation.theme.CinematicCard

@Composable
internal fun LazyItemScope.MovieCard(onRequestMovie: () -> Unit) {
    CinematicCard(Modifier.fillMaxWidth()) { MovieCardContent(onRequestMovie) }
}
