/*
 * The titled movie row and the hero card of the home list built from StreamingUiState: a row shows
 * its title, subtitle and the movies as simple cards, and the hero shows one movie's backdrop and
 * title. Both hand the tapped movie's id to onMovieClick.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.components.SimpleMovieCard

/** Draws nothing for an empty list, so a row without movies leaves no empty heading. */
@Composable
fun HorizontalMovieSection(title: String, subtitle: String?, movies: List<Movie>, onMovieClick: (String) -> Unit) {
    if (movies.isEmpty()) return
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Text(title, modifier = Modifier.padding(horizontal = 16.dp), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        subtitle?.let { Text(it, modifier = Modifier.padding(horizontal = 16.dp), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            items(movies, key = { it.id }) { movie -> SimpleMovieCard(movie = movie, onClick = { onMovieClick(movie.id) }) }
        }
    }
}

/** A null movie draws nothing. */
@Composable
fun HeroCard(movie: Movie?, onMovieClick: (String) -> Unit) {
    if (movie == null) return
    Box(modifier = Modifier.fillMaxWidth().height(220.dp).clickable { onMovieClick(movie.id) }, contentAlignment = Alignment.BottomStart) {
        MovieBoxImage(movie.id, movie.title, Modifier.fillMaxSize(), remoteUrl = movie.backdropUrl.ifBlank { movie.posterUrl })
        Text(movie.title, modifier = Modifier.padding(16.dp), color = Color.White, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
    }
}
