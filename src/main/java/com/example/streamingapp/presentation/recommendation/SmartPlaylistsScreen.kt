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
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.ui.text.style.TextAlign
import com.example.streamingapp.presentation.theme.CinematicPalette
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
        // A chosen reason is recorded for the item before the sheet closes; dismissing only closes
        // it.
        RejectReasonSheet(
            onReject = { reason ->
                rejectingItemId?.let { viewModel.onReject(it, reason) }
                rejectingItemId = null
            },
            onDismiss = { rejectingItemId = null }
        )
    }
}

@Composable
private fun SmartPlaylistsTopBar(onBack: () -> Unit) {
    TopAppBar(
        title = { Text("پلی‌لیست‌های هوشمند") },
        navigationIcon = {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "بازگشت") }
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
    )
}

/**
 * Loading shows a spinner, an error its message with a retry that calls load again, and the loaded
 * list one card per playlist; opening a card is recorded before onPlaylistClick gets its id.
 */
@Composable
private fun SmartPlaylistsContent(
    viewModel: SmartPlaylistsViewModel,
    onPlaylistClick: (String) -> Unit,
    state: PlaylistsState,
    paddingValues: PaddingValues
) {
    Box(Modifier.fillMaxSize().padding(paddingValues)) {
        when (state) {
            is PlaylistsState.Loading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
            is PlaylistsState.Error -> SmartPlaylistsError(state.message, viewModel::load, Modifier.align(Alignment.Center))
            is PlaylistsState.Success -> LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                items(state.playlists, key = { it.id }) { playlist ->
                    PlaylistCard(playlist) {
                        viewModel.trackOpen(playlist.id)
                        onPlaylistClick(playlist.id)
                    }
                }
            }
        }
    }
}

@Composable
private fun SmartPlaylistsError(message: String, onRetry: () -> Unit, modifier: Modifier) {
    Column(modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(message, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center)
        Spacer(Modifier.height(12.dp))
        OutlinedButton(onClick = onRetry) { Text("تلاش دوباره") }
    }
}

/** A mood tag in its rounded chip, as the playlist cards show it. */
@Composable
private fun SmartPlaylistMoodTag(tag: String) {
    Surface(shape = RoundedCornerShape(14.dp), color = CinematicPalette.elevated) { MoodTag(tag) }
}

/** The text of one mood tag; the caller supplies the chip around it. */
@Composable
internal fun MoodTag(tag: String) {
    Text(tag, style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp))
}

/** The playlist's title once it is loaded, otherwise a plain heading. */
@Composable
private fun SmartPlaylistDetailTopBar(state: PlaylistDetailState, onBack: () -> Unit) {
    TopAppBar(
        title = {
            Text(
                (state as? PlaylistDetailState.Success)?.playlist?.title ?: "پلی‌لیست",
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        },
        navigationIcon = {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "بازگشت") }
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
    )
}

/**
 * A loaded playlist shows its description and mood tags, then one recommendation card per item;
 * an error shows its message with a retry that calls load again.
 */
@Composable
private fun SmartPlaylistDetailContent(
    onPlay: (String) -> Unit,
    onMovieClick: (String) -> Unit,
    state: PlaylistDetailState,
    viewModel: SmartPlaylistDetailViewModel,
    onRejectItem: (String) -> Unit,
    paddingValues: PaddingValues
) {
    Box(Modifier.fillMaxSize().padding(paddingValues)) {
        when (state) {
            is PlaylistDetailState.Loading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
            is PlaylistDetailState.Error -> SmartPlaylistsError(state.message, viewModel::load, Modifier.align(Alignment.Center))
            is PlaylistDetailState.Success -> LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                item { PlaylistDetailBody(state) }
                items(state.playlist.items.size) { index ->
                    PlaylistItem(state, index, onPlay, onMovieClick, onRejectItem)
                }
            }
        }
    }
}
