/*
 * Refreshes saved content through the same load call as reloadSavedContent, passing the flags, the
 * repository and the paging state unchanged.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.EditorialRepository

/**
 * Load the saved content again.
 */
internal suspend fun refreshSavedContent(
    saved: Boolean,
    repository: EditorialRepository,
    preview: Boolean,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    savedPage: MutableIntState,
    savedItems: MutableState<List<EditorialContent>>,
    savedMore: MutableState<Boolean>
) {
    // Any difference between refreshing and reloading would have to be added here, because the
    // call is currently the same in both places.
    load(
        saved = saved,
        repository = repository,
        preview = preview,
        loading = loading,
        error = error,
        savedPage = savedPage,
        savedItems = savedItems,
        savedMore = savedMore
    )
}
