/*
 * Renders a collapsible search for playlists by title or user. A toggle button opens a text field,
 * and any query with at least two non-blank characters starts a debounced repository lookup whose
 * suggestions appear as buttons. Picking a suggestion, or closing the selection chip, is reported
 * through onSelect, while the selection itself is owned by the caller. The open state and query
 * survive recreation and reset when the repository's identityKey changes, while suggestions,
 * loading and failure are rebuilt empty on every query or toggle change.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.ExpandLess
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material.icons.outlined.Movie
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.InputChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.PlaylistSearchSuggestion
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

@Composable
fun UserPlaylistSearch(
    repository: EditorialRepository?,
    selection: PlaylistSearchSuggestion?,
    onSelect: (PlaylistSearchSuggestion?) -> Unit,
) {
    var expanded by rememberSaveable(repository?.identityKey) { mutableStateOf(value = false) }
    var query by
        rememberSaveable(repository?.identityKey) { mutableStateOf("") }
    // Keyed on query and expanded so every keystroke or toggle starts from an empty list, dropping
    // results that belonged to the previous text.
    var suggestions by
        remember(repository?.identityKey, query, expanded) {
            mutableStateOf<List<PlaylistSearchSuggestion>>(emptyList())
        }
    var loading by remember(repository?.identityKey, query, expanded) { mutableStateOf(value = false) }
    // Also reset per query, so the error message disappears as soon as the user edits the text.
    var failed by remember(repository?.identityKey, query, expanded) { mutableStateOf(value = false) }

    // Changing any key cancels the running effect, even one still in its delay, so only a query
    // left unchanged for 300 ms reaches the repository.
    LaunchedEffect(repository, query, expanded) {
        // Length is checked after trimming: " a " becomes "a" and is skipped, while "ab " is sent
        // as "ab".
        if (!expanded || repository == null || query.trim().length < 2) return@LaunchedEffect
        // Debounce typing before asking the repository.
        delay(300)
        loading = true
        try {
            suggestions = repository.playlistSearchSuggestions(query.trim())
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            failed = true
        } finally {
            // Runs on success, failure and cancellation alike, so the progress bar is cleared on
            // every exit path.
            loading = false
        }
    }

    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        TextButton(
            onClick = { expanded = !expanded },
            modifier = Modifier.testTag("user-playlist-search-toggle"),
        ) {
            Icon(Icons.Outlined.Search, null)
            Spacer(Modifier.width(6.dp))
            Text("جست‌وجوی عنوان یا کاربر")
            Icon(if (expanded) Icons.Outlined.ExpandLess else Icons.Outlined.ExpandMore, null)
        }
        // The chip only shows the caller's selection. Its own click does nothing, and only the
        // close icon acts, clearing the query and reporting null.
        selection?.let {
            InputChip(
                selected = true,
                onClick = {},
                label = { Text(it.label) },
                trailingIcon = {
                    IconButton(
                        onClick = {
                            query = ""
                            onSelect(null)
                        }
                    ) { Icon(Icons.Outlined.Close, "حذف جست‌وجو") }
                },
            )
        }
        AnimatedVisibility(expanded) {
            Column {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier.fillMaxWidth().testTag("user-playlist-search-input"),
                    label = { Text("حداقل دو حرف") },
                    supportingText = { Text("برای نتیجه‌های دقیق‌تر عنوان کامل‌تر بنویسید") },
                    singleLine = true,
                )
                if (loading) LinearProgressIndicator(Modifier.fillMaxWidth())
                if (failed) Text("دریافت پیشنهادها انجام نشد؛ دوباره جست‌وجو کنید.")
                // A click reports the suggestion, collapses the panel and clears the query, which
                // also resets the remembered suggestions through their keys.
                suggestions.forEach { suggestion ->
                    TextButton(
                        onClick = {
                            onSelect(suggestion)
                            expanded = false
                            query = ""
                        },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Icon(
                            if (suggestion.isUser) Icons.Outlined.Person else Icons.Outlined.Movie,
                            null,
                        )
                        Spacer(Modifier.width(8.dp))
                        // Weight lets the label take the row's remaining width after the icon and
                        // spacer.
                        Text(suggestion.label, modifier = Modifier.weight(1f))
                    }
                }
            }
        }
    }
}
