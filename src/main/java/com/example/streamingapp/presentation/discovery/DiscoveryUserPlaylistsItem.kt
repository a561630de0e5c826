/*
 * Renders the footer row under the user playlist list as exactly one of: a centered spinner, a
 * reload button, an empty-result message or a load-more button. The checks run in that order and
 * each shown state returns early, so an earlier state always hides the later ones. The empty
 * message and load-more appear only when the screen state reports an authenticated user.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.PlaylistSearchSuggestion
import com.example.streamingapp.presentation.components.SectionReloadButton

// Footer of the user playlist list: loading spinner, reload on error, empty message or "load more".
@Composable
internal fun LazyItemScope.DiscoveryUserPlaylistsItem(
    userBrowser: UserPlaylistBrowser,
    editorialRepository: EditorialRepository?,
    state: DiscoveryUiState,
    userPlaylistSelection: MutableState<PlaylistSearchSuggestion?>,
) {
    // The spinner also covers a signed-in user whose first page has not arrived yet, so the empty
    // message is not flashed before data loads. A null repository counts as not authenticated
    // here.
    if (userBrowser.state.loading || (editorialRepository?.authenticated == true && userBrowser.state.awaitingFirstPage)) {
        Box(
            modifier = Modifier.fillMaxWidth().padding(20.dp),
            contentAlignment = Alignment.Center,
        ) { CircularProgressIndicator() }
        return
    }
    // An error beats items and paging, and the reload button reuses the same load callback as
    // load-more.
    userBrowser.state.error?.let { SectionReloadButton(onClick = userBrowser.load); return }
    // The wording depends on whether a playlist selection is set: with no selection nothing is
    // published yet, and with a selection that selection matched nothing.
    if (userBrowser.state.items.isEmpty() && state.isAuthenticated) {
        Text(
            text = if (userPlaylistSelection.value == null) {
                "هنوز پلی\u200cلیست عمومی منتشر نشده است."
            } else {
                "پلی\u200cلیستی برای این انتخاب پیدا نشد."
            },
            modifier = Modifier.padding(20.dp),
        )
        return
    }
    // With no more pages, or with no authenticated user, nothing at all is drawn here.
    if (userBrowser.state.hasMore && state.isAuthenticated) {
        TextButton(
            onClick = userBrowser.load,
            modifier = Modifier.fillMaxWidth(),
        ) { Text("نمایش بیشتر") }
    }
}
