/*
 * Draws one lazy-list row of equal-weight tiles from constructor inputs. The first tile writes a
 * key into the shared dialogDelegate state, so whoever holds that state can react to it, while the
 * other tiles forward clicks to caller callbacks.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.update.UpdateState

internal class ProfileScreenItem3(
    private val dialogDelegate: MutableState<String?>,
    private val playlistCount: Int?,
    private val onMyPlaylists: () -> Unit,
    private val updateState: UpdateState,
    private val onOpenUpdate: () -> Unit,
)  {
    @Composable
    fun LazyItemScope.Content() {
            // Utility strip: share panel, playlists and, when available, the update entry.
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // remember keyed on dialogDelegate keeps one lambda instance across
                // recompositions, and builds a new one only when a different state object is
                // passed in.
                NeonPanel(
                    modifier = Modifier.weight(1f),
                    onClick = remember(dialogDelegate) { { dialogDelegate.value = "share-app" } },
                ) {}
                // playlistCount is nullable and passes unchanged into the tile's value, so any
                // null handling happens inside ProfileStat.
                ProfileStat(
                    title = "لیست‌ها",
                    count = playlistCount,
                    icon = ProfileGlyph.PLAYLIST,
                    onClick = onMyPlaylists,
                    modifier = Modifier.weight(1f),
                )
                // When showProfileUpdate() is false only two tiles render, and weight(1f) on each
                // splits the row into halves instead of thirds.
                if (showProfileUpdate(updateState)) {
                    ProfileStat(
                        title = "آپدیت اپ",
                        count = null,
                        icon = ProfileGlyph.UPDATE,
                        onClick = onOpenUpdate,
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        
    }
}
