/*
 * Renders a section reload button as a lazy-list item. Its retry reloads the editorial playlists
 * with the stored repository, uid and category.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.presentation.components.SectionReloadButton

private class SectionReloadItem(
    val model: EditorialPlaylistListModel,
    val repository: EditorialRepository,
    val uid: String,
    val category: Boolean,
) {
    @Composable
    fun LazyItemScope.Content() {
        SectionReloadButton(
            // 다음 커서가 있을 때만 네 번째 인자로 true를 넘겨 다시 로드한다.
            onRetry = { model.load(repository, uid, category, model.page.nextCursor != null) },
        )
    }
}
