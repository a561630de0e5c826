/*
 * Renders one genre as a filter chip. Its checked state comes from a caller-supplied set of genre
 * ids, and a click sends back a new set with this id added or removed.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import com.example.streamingapp.domain.discovery.OnboardingGenre

@Composable
internal fun GenreChipItem(
    genre: OnboardingGenre,
    selectedGenres: () -> Set<String>,
    setGenres: (Set<String>) -> Unit
) {
    val selected = selectedGenres().contains(genre.id)
    // Toggles this genre in the selection; re-created only when the genre changes
    val onToggle = remember(genre) {
        {
            // Reads the selection at click time because the remembered lambda outlives
            // recompositions and would otherwise see an outdated `selected`.
            val current = selectedGenres()
            // For example, with {a, b}, clicking b gives {a}, and clicking c gives {a, b, c}.
            setGenres(if (current.contains(genre.id)) current - genre.id else current + genre.id)
        }
    }
    FilterChip(
        selected = selected,
        onClick = onToggle,
        label = { Text(genre.title) },
        modifier = Modifier.semantics { this.selected = selected }
    )
}
