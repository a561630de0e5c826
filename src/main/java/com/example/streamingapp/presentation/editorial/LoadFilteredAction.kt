/*
 * Wraps loadFiltered in a one-argument callable in which model, repository, uid, category, scope
 * and list state are fixed, and only the string given at call time changes.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.lazy.LazyListState

import com.example.streamingapp.data.editorial.EditorialRepository

import kotlinx.coroutines.CoroutineScope

class LoadFilteredAction(
    val model: EditorialPlaylistListModel,
    val repository: EditorialRepository,
    val uid: String,
    val category: Boolean,
    val scope: CoroutineScope,
    val list: LazyListState,
) : (String) -> Unit {
    /**
     * The call-time string is passed last to loadFiltered, after the list state.
     */
    override operator fun invoke(p1: String) {
        loadFiltered(model, repository, uid, category, scope, list, p1)
    }
}
