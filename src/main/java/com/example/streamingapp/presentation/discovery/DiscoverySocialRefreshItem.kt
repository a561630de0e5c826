/*
 * Shows a single reload button for the social section. A tap passes the repository, the
 * posts/reels flag, the given coroutine scope and the shared failure flag to reloadSocial, so the
 * retry runs in the caller's scope and can clear or set that flag.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.presentation.components.SectionReloadButton

import kotlinx.coroutines.CoroutineScope

// Reload button shown when refreshing the social section failed.
@Composable
internal fun LazyItemScope.DiscoverySocialRefreshItem(
    editorialRepository: EditorialRepository,
    postsReelsEnabled: Boolean,
    refreshScope: CoroutineScope,
    socialRefreshFailed: MutableState<Boolean>,
) {
    SectionReloadButton(
        onClick = { reloadSocial(editorialRepository, postsReelsEnabled, refreshScope, socialRefreshFailed) },
    )
}
