/*
 * Shows a pull-to-refresh list of user playlists, with sort and title-search controls at the top
 * and rows taken from the browser state returned by rememberUserPlaylistBrowser. Sort, query and a
 * refresh counter are local state handed to the browser as inputs. The browser's single load
 * callback serves both error retry and paging. Trailing rows choose between a spinner, a retry
 * button, an empty message and a load-more button from the state's loading, error, items and
 * hasMore values.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.PlaylistSearchSuggestion

/**
 * User-owned playlists in the Social segment.
 *
 * Renders a sort control, a title search and a paged list of playlists; loading and
 * paging live in the shared [rememberUserPlaylistBrowser] owner.
 */
@Composable
fun PublicUserPlaylistsPane(
    repository: EditorialRepository?,
    onPlaylist: (String) -> Unit,
    onProfile: (String) -> Unit,
    socialEnabled: Boolean,
    pageOffset: Int = 0,
) {
    // rememberSaveable lets the chosen sort survive configuration changes, while the refresh
    // counter and query below use plain remember and start over.
    var sort by rememberSaveable { mutableStateOf(PlaylistBrowseSort.LATEST) }
    // Bumped by pull-to-refresh to make the browser reload.
    var refreshCount by remember { mutableIntStateOf(0) }
    // Keyed on the repository's identityKey, so a repository with a different key clears the
    // selected suggestion back to null.
    var query by remember(repository?.identityKey) { mutableStateOf<PlaylistSearchSuggestion?>(null) }
    // The caller's pageOffset is added to the refresh counter, e.g. caller offset 2 after one pull
    // becomes 3, so each pull changes this input.
    val browser = rememberUserPlaylistBrowser(
        repository = repository,
        sort = sort,
        active = true,
        version = refreshCount + pageOffset,
        selection = query,
    )
    // A null repository gives false here, because null == true is false; only a signed-in user
    // still awaiting the first page keeps the spinner up when loading is false.
    val signedInWaiting = repository?.authenticated == true && browser.state.awaitingFirstPage
    val waiting = browser.state.loading || signedInWaiting

    // The refresh indicator shows only when rows already exist; the first load with an empty list
    // uses the in-list spinner instead.
    PullToRefreshBox(
        isRefreshing = browser.state.loading && browser.state.items.isNotEmpty(),
        onRefresh = { refreshCount++ },
    ) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .testTag("social-user-playlists"),
            contentPadding = PaddingValues(bottom = 90.dp),
        ) {
            item { PlaylistSortControl(sort = sort, onSort = { sort = it }, compact = true) }
            item {
                UserPlaylistSearch(
                    repository = repository,
                    selection = query,
                    onSelect = { query = it },
                )
            }
            // Keys must be unique within the LazyColumn, so each playlistUid may appear at most
            // once in items.
            items(
                items = browser.state.items,
                key = { it.playlistUid },
                contentType = { "user-playlist" },
            ) { playlist ->
                UserPlaylistReferenceCard(
                    playlist = playlist,
                    onOpen = { onPlaylist(playlist.playlistUid) },
                    onProfile = onProfile,
                    showOwner = socialEnabled,
                )
            }
            if (waiting) {
                item { CircularProgressIndicator(Modifier.padding(24.dp)) }
            }
            // An error takes precedence over the empty message; the elvis fallback covers error
            // being read again inside the lambda, where no smart cast applies.
            if (browser.state.error != null) {
                item { TextButton(onClick = browser.load, modifier = Modifier.fillMaxWidth()) { Text(browser.state.error ?: "") } }
            } else if (browser.state.items.isEmpty() && !waiting) {
                item {
                    Text(
                        "No playlists were published for this participant.",
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(24.dp),
                    )
                }
            }
            // Load more is hidden while waiting or after an error, so the retry button is then the
            // only path to browser.load.
            if (browser.state.hasMore && !waiting && browser.state.error == null) {
                item { TextButton(onClick = browser.load, modifier = Modifier.fillMaxWidth()) { Text("Load more") } }
            }
        }
    }
}
