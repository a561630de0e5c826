/*
 * Bundles everything loadAll needs into a no-argument callable, so a UI callback can start a full
 * load without capturing each value itself.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

import com.example.streamingapp.data.editorial.EditorialRepository

import kotlinx.coroutines.CoroutineScope

class LoadAllAction(
    val model: EditorialPlaylistListModel,
    val state: MutableState<*>,
    val repository: EditorialRepository,
    val uid: String,
    val category: Boolean,
    val scope: CoroutineScope,
    val list: LazyListState,
) : () -> Unit {
    /**
     * Each call forwards the same stored fields unchanged. Because state is typed MutableState<*>,
     * any state holder fits.
     */
    override operator fun invoke() {
        loadAll(model, state, repository, uid, category, scope, list)
    }
}
