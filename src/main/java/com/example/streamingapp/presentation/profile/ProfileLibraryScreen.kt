/*
 * Shows the user's saved titles as an adaptive grid of posters that open a title when tapped.
 * State comes from the view model's state flow, and the loading is triggered from here. The grid
 * always starts with a full-width header. It then shows either an error row with a retry button or
 * an empty-list message, followed by one poster cell per saved title.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.presentation.components.MovieBoxImage

@Composable
fun ProfileLibraryScreen(
    viewModel: ProfileViewModel,
    onOpen: (Movie) -> Unit
) {
    // Reading through the delegate recomposes the grid whenever the view model emits a new state.
    val state by viewModel.state.collectAsState()
    // Keyed on the view model, so load runs once per instance rather than on every recomposition.
    LaunchedEffect(viewModel) { viewModel.load() }

    // Column count follows the width: with 332dp left after padding, three 100dp columns plus two
    // 12dp gaps need 324dp and fit, while four would need 436dp.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(minSize = 100.dp),
        modifier = Modifier.fillMaxSize().background(profileInk),
        contentPadding = PaddingValues(14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item(span = { GridItemSpan(maxLineSpan) }) { Text("My List", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Black) }
        state.savedTitlesError?.let { error ->
            item(span = { GridItemSpan(maxLineSpan) }) {
                Column {
                    Text(error)
                    TextButton(onClick = viewModel::load) { Text("Try again", color = Color.White) }
                }
            }
        }
        // Skipped when an error is set, so a failed load shows only the error row.
        if (state.savedTitles.isEmpty() && state.savedTitlesError == null) {
            item(span = { GridItemSpan(maxLineSpan) }) {
                Text("No saved titles yet.", color = Color.LightGray)
            }
        }
        // Keys must be unique within the grid, and prefixing the type keeps equal ids of different
        // types apart.
        items(state.savedTitles, key = { "${it.type}:${it.id}" }) { movie ->
            Column(Modifier.clickable { onOpen(movie) }) {
                // The poster fills the cell width at a 2:3 ratio, so height scales with the column
                // width.
                MovieBoxImage(
                    stableKey = movie.id,
                    title = movie.title,
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(2f / 3f)
                        .clip(RoundedCornerShape(12.dp)),
                    remoteUrl = movie.posterUrl
                )
                Text(movie.title, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}
