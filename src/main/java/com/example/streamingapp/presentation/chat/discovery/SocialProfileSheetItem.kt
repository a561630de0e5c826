/*
 * Renders one following-activity post as an item of a lazy list, choosing it by index from the
 * list given at construction. It has the shape of a lazy list's per-index content lambda, so the
 * item count given to that list must equal items.size. Only the person, playlist and title
 * callbacks are passed through; each post gets a 14 dp horizontal inset.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.social.FollowingActivityItem

private class SocialProfileSheetItem(
    private val items: List<FollowingActivityItem>,
    private val onOpenPerson: (String) -> Unit,
    private val onOpenPlaylist: (String) -> Unit,
    private val onOpenTitle: (String) -> Unit,
) {
    @Composable
    operator fun invoke(columnScope: androidx.compose.foundation.lazy.LazyItemScope, index: Int) {
        // An index outside 0 until items.size throws, so the list's count must come from this same
        // list.
        val item = items[index]
        Box(Modifier.padding(horizontal = 14.dp), contentAlignment = Alignment.TopStart) {
            // Profile posts are shown read-only: the remaining actions do nothing.
            CinematicActivityPost(
                item,
                onOpenPerson,
                onOpenPlaylist,
                onOpenTitle,
                remember { {} },
                false,
                false,
                false,
                remember { { _, _ -> } },
                false,
                null,
                emptyList(),
            )
        }
    }
}
