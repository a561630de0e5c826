/*
 * Renders a text button as a lazy-list item. Clicking it reloads the editorial playlists and
 * always passes true as the fourth argument.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

import com.example.streamingapp.data.editorial.EditorialRepository

private class ButtonReloadItem(
    val model: EditorialPlaylistListModel,
    val repository: EditorialRepository,
    val uid: String,
    val category: Boolean,
) {
    @Composable
    fun LazyItemScope.Content() {
        TextButton(
            onClick = { model.load(repository, uid, category, true) },
            content = `ComposableSingletons$EditorialPlaylistListKt`.`lambda-3`,
        )
    }
}
