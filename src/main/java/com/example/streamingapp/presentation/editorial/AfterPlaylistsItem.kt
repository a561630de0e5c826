/*
 * Places caller-supplied composable content into a lazy list as a single item and adds nothing
 * around it.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class AfterPlaylistsItem(
    val afterPlaylists: @Composable () -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        afterPlaylists()
    }
}
