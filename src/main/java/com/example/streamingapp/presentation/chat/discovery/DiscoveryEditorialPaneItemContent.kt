/*
 * Shows one lazy-list item that holds a horizontal row of editorial publication cards, with every
 * card given the same width computed from the space available. Tapping a card calls onPlaylist
 * with that event's playlist uid. The card body goes to EditorialPublicationContent, which also
 * receives the save and profile callbacks.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.social.FollowingActivityItem

/**
 * Implements the composable item-content function type, so an instance can be passed directly
 * where LazyItemScope content is expected.
 */
private class DiscoveryEditorialPaneItemContent(
    private val published: List<FollowingActivityItem>,
    private val onPlaylist: (String) -> Unit,
    private val onSave: (String) -> Unit,
    private val onProfile: (String) -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override operator fun invoke(scope: LazyItemScope) {
        // BoxWithConstraints supplies maxWidth, so the card width follows the width the parent
        // actually gives this item.
        BoxWithConstraints(Modifier.fillMaxWidth()) {
            val publicationWidth = editorialPublicationCardWidth(maxWidth)
            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Items are keyed by activityUid, so published must not hold two events with the
                // same uid, because LazyRow rejects duplicate keys.
                items(
                    count = published.size,
                    key = { index -> published[index].activityUid },
                ) { index ->
                    val event = published[index]
                    // Every published event must carry a context with a non-null playlistUid;
                    // otherwise the !! throws a NullPointerException during composition.
                    val playlistUid = event.context!!.playlistUid!!
                    // Remembering the lambda reuses one click handler across recompositions and
                    // replaces it only when onPlaylist or playlistUid changes.
                    val playlistClickAction =
                        remember(onPlaylist, playlistUid) { { onPlaylist(playlistUid) } }
                    // The fixed 208.dp height keeps all cards in the row aligned, and the
                    // per-event test tag lets tests find a single card.
                    Surface(
                        shape = RoundedCornerShape(12.dp),
                        color = ActivitySurface,
                        border = BorderStroke(0.5.dp, Color(0xFF293246)),
                        modifier = Modifier
                            .width(publicationWidth)
                            .height(208.dp)
                            .testTag("editorial-publication-${event.activityUid}")
                            .clickable(onClick = playlistClickAction),
                    ) {
                        EditorialPublicationContent(
                            event = event,
                            onProfile = onProfile,
                            onSave = onSave,
                            playlistUid = playlistUid,
                        )
                    }
                }
            }
        }
    }
}
