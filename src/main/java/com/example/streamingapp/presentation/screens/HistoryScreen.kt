/*
 * Shows a signed-in user's watch history as a scrolling list, driven entirely by the view model's
 * state and passing row taps out through onVideoSelected.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun HistoryScreen(
    viewModel: MainViewModel,
    onVideoSelected: (String) -> Unit,
) {
    // Each new state emission recomposes the screen, so the login check and the list always read
    // the same snapshot.
    val state by viewModel.state.collectAsState()

    // The early return means logged-out users never see the list, even if history still holds
    // entries.
    if (!state.isLoggedIn) {
        EmptyState(title = "History", message = "Login to see your watch history.")
        return
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Text(
                text = "Continue Watching",
                style = MaterialTheme.typography.headlineSmall,
            )
        }

        // Furthest-watched movies first
        val movies = state.history.sortedByDescending { it.progressSeconds }
        // The sort is stable, so progress 30, 90, 30 shows 90 first, then both 30s in their
        // original order.
        items(movies) { movie ->
            MovieRow(movie = movie, onClick = { onVideoSelected(movie.id) })
        }

        // An empty history shows the heading followed by this message.
        if (state.history.isEmpty()) {
            item { Text("No history yet.") }
        }
    }
}

/** The signed-out notice: a title over a message, centred. */
@Composable
private fun EmptyState(title: String, message: String) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        Text(message, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(top = 8.dp))
    }
}
