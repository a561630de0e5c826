/*
 * Compose UI for a list of smart playlists and for one playlist's detail view. Each screen
 * collects its view model's state flow, so every new emission recomposes it, and places a Scaffold
 * with a transparent container inside CinematicBackground so the backdrop shows through. The
 * detail screen keeps the id of the item being rejected in remembered local state. A non-null id
 * shows RejectReasonSheet, and either of the sheet's callbacks sets it back to null. PlaylistCard
 * draws a single playlist summary.
 */
package com.example.streamingapp.presentation.recommendation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.SmartPlaylist
import com.example.streamingapp.presentation.components.RejectReasonSheet
import com.example.streamingapp.presentation.theme.CinematicBackground
import com.example.streamingapp.presentation.theme.CinematicCard

/**
 * The top bar gets only onBack. The content gets the view model, the current state and the
 * Scaffold's padding, so it is laid out below the bar.
 */
@Composable
fun SmartPlaylistsScreen(
    viewModel: SmartPlaylistsViewModel,
    onPlaylistClick: (String) -> Unit,
    onBack: () -> Unit
) {
    // Delegated collection means reading state inside the Scaffold lambdas always sees the latest
    // emitted value.
    val state by viewModel.state.collectAsState()

    CinematicBackground {
        Scaffold(
            topBar = { SmartPlaylistsTopBar(onBack) },
            containerColor = Color.Transparent
        ) { paddingValues ->
            SmartPlaylistsContent(
                viewModel = viewModel,
                onPlaylistClick = onPlaylistClick,
                state = state,
                paddingValues = paddingValues
            )
        }
    }
}

@Composable
private fun PlaylistCard(playlist: SmartPlaylist, onClick: () -> Unit) {

    // onClick is passed positionally, so the whole card is the click target for the playlist.
    CinematicCard(
        Modifier.fillMaxWidth(),
        onClick,
        0.dp
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) lets the title take the width left over in the row. A long title is
                // then ellipsized on one line instead of pushing the personalization icon out of
                // view.
                Text(
                    text = playlist.title,
                    style = MaterialTheme.typography.titleSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f)
                )
                // The icon is added only for personalized playlists; otherwise the title fills the
                // row alone.
                if (playlist.isPersonalized) {
                    Icon(
                        imageVector = Icons.Default.Person,
                        contentDescription = "شخصی‌سازی شده",
                        tint = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.size(16.dp)
                    )
                }
            }
            Text(
                text = playlist.subtitle,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(Modifier.height(8.dp))
            LazyRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // take(3) shows at most the first three tags. A shorter list shows all of its
                // tags, and an empty list leaves an empty row.
                items(playlist.moodTags.take(3)) { tag ->
                    SmartPlaylistMoodTag(tag)
                }
            }
            // Counts every entry in items, not just the visible tags. For example, five items show
            // as 5.
            Text(
                text = "${playlist.items.size} عنوان",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(top = 4.dp)
            )
        }
    }
}

@Composable
fun SmartPlaylistDetailScreen(
    viewModel: SmartPlaylistDetailViewModel,
    onMovieClick: (String) -> Unit,
    onPlay: (String) -> Unit,
    onBack: () -> Unit
) {
    // The top bar is given this state as well, so it updates alongside the content.
    val state by viewModel.state.collectAsState()

    // The value is null when no sheet is open. remember keeps it across recompositions, but it is
    // lost if the composable leaves the composition.
    var rejectingItemId by remember { mutableStateOf<String?>(null) }

    CinematicBackground {
        Scaffold(
            topBar = { SmartPlaylistDetailTopBar(state, onBack) },
            containerColor = Color.Transparent
        ) { paddingValues ->
            SmartPlaylistDetailContent(
                onPlay = onPlay,
                onMovieClick = onMovieClick,
                state = state,
                viewModel = viewModel,
                onRejectItem = { itemId -> rejectingItemId = itemId },
                paddingValues = paddingValues
            )
        }
    }
    // خارج از CinematicBackground
    if (rejectingItemId != null) {
        // Both callbacks only clear rejectingItemId, which closes the sheet. The chosen reason and
        // the item id are not passed on from here.
        RejectReasonSheet(
            onReject = { rejectingItemId = null },
            onDismiss = { rejectingItemId = null }
        )
    }
}
