/*
 * Wraps select in a callable that takes a PlaylistListFilters value and passes it on with the
 * stored model, repository, uid, category, scope and list state.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.lazy.LazyListState

import com.example.streamingapp.data.editorial.EditorialRepository

import kotlinx.coroutines.CoroutineScope

private class SelectFiltersAction(
    val model: EditorialPlaylistListModel,
    val repository: EditorialRepository,
    val uid: String,
    val category: Boolean,
    val scope: CoroutineScope,
    val list: LazyListState,
) : (PlaylistListFilters) -> Unit {
    /**
     * The filters argument is passed last to select, so each call can use a new filter set with
     * the same context.
     */
    override operator fun invoke(p0: PlaylistListFilters) {
        select(model, repository, uid, category, scope, list, p0)
    }
}
