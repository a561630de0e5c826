/*
 * Saves a user playlist draft through the repository, then merges the result into the playlists
 * held in state. The callback is told whether the save worked, and the list is then reloaded from
 * the repository. Any exception keeps the old list, sets a user-facing error and reports false.
 */
package com.example.streamingapp.presentation.screens

import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.model.Playlist
import com.example.streamingapp.domain.model.UserPlaylistDraft
import kotlinx.coroutines.flow.update

internal suspend fun MainViewModel.savePlaylist(
    playlistId: String?,
    draft: UserPlaylistDraft,
    onSaved: (Boolean) -> Unit,
) {
    try {
        // With an id, the playlist is updated and that id kept; with null, createPlaylist supplies
        // the new id.
        val id = playlistId?.also { repository.updatePlaylist(it, draft) }
            ?: repository.createPlaylist(draft)
        mutableState.update { current ->
            val existing = current.playlists.firstOrNull { it.id == id }
            // An unknown id gets a fresh Playlist whose name, visibility, description and comments
            // flag are then overwritten from the draft.
            val saved = (
                existing ?: Playlist(id, draft.name, "")
            ).copy(
                name = draft.name,
                visibility = draft.visibility,
                description = draft.description,
                commentsEnabled = draft.commentsEnabled,
            )
            // An existing entry is replaced at its position; a new one is appended at the end.
            val playlists = if (existing == null) {
                current.playlists + saved
            } else {
                current.playlists.map { if (it.id == id) saved else it }
            }
            current.copy(
                playlists = playlists,
                error = null,
            )
        }
        // The callback sees the locally merged list before loadPlaylists reloads it.
        onSaved(true)
        loadPlaylists()
    } catch (e: Exception) {
        mutableState.update { current ->
            current.copy(
                error = e.persianUserError("پلی‌لیست ذخیره نشد؛ دوباره تلاش کنید."),
            )
        }
        onSaved(false)
    }
}
