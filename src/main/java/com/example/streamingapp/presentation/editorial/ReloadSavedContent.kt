/*
 * Reloads saved content by forwarding the saved and preview flags, the repository, and the
 * loading, error and paging state to load.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.EditorialRepository

/**
 * Load the saved content again.
 */
internal suspend fun reloadSavedContent(
    saved: Boolean,
    repository: EditorialRepository,
    preview: Boolean,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    savedPage: MutableIntState,
    savedItems: MutableState<List<EditorialContent>>,
    savedMore: MutableState<Boolean>
) {
    // Named arguments go through unchanged. refreshSavedContent makes the identical call, so both
    // entry points share one code path.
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
