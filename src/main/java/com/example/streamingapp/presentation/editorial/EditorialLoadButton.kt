/*
 * Builds a full-width "Load more" button for a lazy list that runs loadEditorialBrowse when
 * tapped. The loading, page, error and sort holders are passed as MutableState rather than plain
 * values, so the loader reads the current sort and writes its results back, and the list
 * recomposes from them.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.example.streamingapp.data.editorial.EditorialFeedPageState
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.presentation.discovery.PlaylistBrowseSort
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun editorialLoadButton(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    page: MutableState<EditorialFeedPageState>,
    error: MutableState<String?>,
    type: String,
    repository: EditorialRepository,
    uid: String,
    sort: MutableState<PlaylistBrowseSort>,
): @Composable LazyItemScope.() -> Unit = {
    TextButton(
        onClick = {
            scope.launch {
                // The load runs in the scope the caller owns, so cancelling that scope cancels the
                // load, whatever happens to this button's composition.
                loadEditorialBrowse(
                    type,
                    repository,
                    uid,
                    loading,
                    page,
                    error,
                    sort,
                )
            }
        },
        modifier = Modifier.fillMaxWidth(),
    ) {
        Text("Load more")
    }
}
