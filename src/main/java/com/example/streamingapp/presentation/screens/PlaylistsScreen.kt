/*
 * Shows the signed-in user's playlists and runs the create, edit, creator-post and delete flows
 * from one screen. The view model's state feeds the rows, the error row and every sheet's
 * savingError, and each user action goes back through a viewModel call. Which overlay is open is
 * held in rememberSaveable flags and playlist ids, so an open sheet or dialog survives activity
 * recreation. The row menu clears its own id before setting the next one, so it hands off to
 * exactly one follow-up overlay.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.UserPlaylistDraft
import com.example.streamingapp.presentation.details.PlaylistEditorSheet
import com.example.streamingapp.presentation.details.PlaylistWritingSheet
import com.example.streamingapp.presentation.theme.CinematicBackground

@Composable
fun PlaylistsScreen(
    viewModel: MainViewModel,
    initialShowCreate: Boolean = false,
    onPlaylistClick: (String) -> Unit,
) {
    val state by viewModel.state.collectAsState()
    // Keyed on isLoggedIn, so playlists load on first composition when signed in and again each
    // time login turns true; logging out triggers no load.
    LaunchedEffect(state.isLoggedIn) {
        if (state.isLoggedIn) viewModel.loadPlaylists()
    }
    // initialShowCreate only seeds the first value; rememberSaveable ignores later changes to the
    // parameter.
    var showCreate by rememberSaveable { mutableStateOf(initialShowCreate) }
    // Each id holds a playlist id while its overlay is open and null while closed; plain Strings
    // keep them saveable.
    var menuId by rememberSaveable { mutableStateOf<String?>(null) }
    var editId by rememberSaveable { mutableStateOf<String?>(null) }
    var writingId by rememberSaveable { mutableStateOf<String?>(null) }
    var deleteId by rememberSaveable { mutableStateOf<String?>(null) }

    // Because of this early return, no sheet or dialog below is composed while signed out, even if
    // one of the ids is still set.
    if (!state.isLoggedIn) {
        CinematicBackground {
            PlaylistsLoggedOutContent()
        }
        return
    }

    CinematicBackground {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item { PlaylistsActions(onCreate = { showCreate = true }) }
            // LazyColumn requires unique keys, so duplicate playlist ids here would throw; keying
            // by id keeps row state attached to its playlist across list updates.
            items(state.playlists, key = { it.id }) { playlist ->
                PlaylistsRowContent(
                    playlist = playlist,
                    onOpen = onPlaylistClick,
                    onOpenMenu = { menuId = it },
                )
            }
            // The empty placeholder sits below the actions row, and an error row can follow it in
            // the same list.
            if (state.playlists.isEmpty()) item { PlaylistsEmptyState() }
            // The same error is also passed to every open sheet as savingError, so it can show in
            // the list and a sheet at once.
            state.error?.let { error -> item { PlaylistsErrorItem(error) } }
        }
    }

    if (showCreate) {
        PlaylistEditorSheet(
            error = state.error,
            onSearch = viewModel::searchPlaylistTitles,
            onDismiss = { showCreate = false },
            onSave = { draft, result -> viewModel.savePlaylist(draft, onSaved = result) },
        )
    }
    // The edit sheet shows only while editId matches a loaded playlist; if that playlist leaves
    // state.playlists, the sheet disappears but editId stays set.
    state.playlists.firstOrNull { it.id == editId }?.let { playlist ->
        val initialDraft = UserPlaylistDraft(
            name = playlist.name,
            visibility = playlist.visibility,
            description = playlist.description,
            commentsEnabled = playlist.commentsEnabled,
        )
        // This differs from the create call only by editing = true, the prefilled draft and
        // passing playlist.id to savePlaylist.
        PlaylistEditorSheet(
            draft = initialDraft,
            editing = true,
            error = state.error,
            onDismiss = { editId = null },
            onSave = { draft, result ->
                viewModel.savePlaylist(draft, playlist.id, result)
            },
        )
    }
    // Unlike editing, the id is not checked against state.playlists before it reaches
    // addPlaylistCreatorPost.
    writingId?.let { id ->
        PlaylistWritingSheet(
            error = state.error,
            onDismiss = { writingId = null },
            onPublish = { body, result -> viewModel.addPlaylistCreatorPost(id, body, result) },
        )
    }
    menuId?.let { id ->
        ModalBottomSheet(
            onDismissRequest = { menuId = null },
            containerColor = MaterialTheme.colorScheme.surface,
        ) {
            Column(
                modifier = Modifier
                    .navigationBarsPadding()
                    .padding(horizontal = 16.dp)
                    .padding(bottom = 16.dp),
            ) {
                Text(
                    "\u0645\u062f\u06cc\u0631\u06cc\u062a \u067e\u0644\u06cc\u200c\u0644\u06cc\u0633\u062a",
                    modifier = Modifier.padding(12.dp),
                    style = MaterialTheme.typography.titleMedium,
                )
                ListItem(
                    headlineContent = { PlaylistMenuEditLabel() },
                    leadingContent = { PlaylistMenuEditIcon() },
                    modifier = Modifier.clickable {
                        // Clearing menuId closes the menu sheet in the same click that opens the
                        // edit sheet; the write and delete options below follow the same order.
                        menuId = null
                        editId = id
                    },
                )
                ListItem(
                    headlineContent = { PlaylistMenuWriteLabel() },
                    leadingContent = { PlaylistMenuWriteIcon() },
                    modifier = Modifier.clickable {
                        menuId = null
                        writingId = id
                    },
                )
                ListItem(
                    headlineContent = { PlaylistMenuDeleteLabel() },
                    leadingContent = { PlaylistMenuDeleteIcon() },
                    modifier = Modifier.clickable {
                        menuId = null
                        deleteId = id
                    },
                )
            }
        }
    }
    // Only the confirm button calls deletePlaylist; dismissing the dialog or pressing cancel just
    // clears deleteId, so nothing is deleted.
    deleteId?.let { id ->
        AlertDialog(
            onDismissRequest = { deleteId = null },
            title = { DeleteDialogTitle() },
            text = { DeleteDialogText() },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.deletePlaylist(id)
                        deleteId = null
                    },
                ) { DeleteConfirmLabel() }
            },
            dismissButton = {
                TextButton(onClick = { deleteId = null }) { CancelLabel() }
            },
        )
    }
}
