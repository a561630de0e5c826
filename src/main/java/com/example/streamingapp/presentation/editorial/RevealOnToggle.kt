/*
 * Collects a stream of booleans and reloads the editorial playlist list each time true arrives,
 * using the stored repository, uid and category flag.
 */
package com.example.streamingapp.presentation.editorial

import com.example.streamingapp.data.editorial.EditorialRepository

import kotlinx.coroutines.flow.FlowCollector

private class RevealOnToggle(
    val model: EditorialPlaylistListModel,
    val repository: EditorialRepository,
    val uid: String,
    val category: Boolean,
) : FlowCollector<Boolean> {
    /**
     * False values do nothing, so this collector never suspends for them.
     */
    override suspend fun emit(value: Boolean) {
        // true가 들어올 때만 목록을 다시 로드한다.
        if (value) model.load(repository, uid, category, true)
    }
}
