/*
 * Lays out a playlist reference mini card as part of a row: a weighted column holding the
 * content's titles above a track of badges, followed by an arrow that calls onOpen. Each badge is
 * filled with the primary colour when a matching completed watch state exists, and with
 * EditorialInk otherwise.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import com.example.streamingapp.presentation.theme.toPersianDigits

import com.example.streamingapp.data.editorial.EditorialContent

@Composable
internal fun RowScope.PlaylistReferenceMiniCardRowContent(
    onOpen: () -> Unit,
    content: EditorialContent,
) {
    // Weight 1f lets the column take the row width the arrow leaves over, so the arrow keeps its
    // own size at the end.
    Column(
        modifier = Modifier.weight(1f),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        ReferenceArtworkRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            ReferenceArtworkTitles(content = content)
        }
        ReferenceArtworkRow(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only the first four titles get badges, and fewer titles mean fewer cells. Each cell
            // has weight 1f, so three titles split the width into thirds.
            content.catalogTitles.take(4).forEachIndexed { index, item ->
                // A title counts as watched when a completed watch state refers to it.
                val watched = content.watchStates.any { it.titleUid == item.uid && it.completed }
                Box(modifier = Modifier.weight(1f).height(28.dp), contentAlignment = Alignment.Center) {
                    // The 1dp line spans the full cell behind the badge, so neighbouring cells
                    // join into one continuous track.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(1.dp)
                            .background(EditorialOutline),
                    )
                    Surface(
                        shape = CircleShape,
                        color = if (watched) MaterialTheme.colorScheme.primary else EditorialInk,
                        border = BorderStroke(1.dp, EditorialOutline),
                    ) {
                        // The badge receives the position (0 to 3), not the title itself.
                        TitleBadge(index = index)
                    }
                }
            }
        }
    }

    EditorialArrow(onClick = onOpen, label = "بازکردن مسیر تماشا", accent = false)
}

/** The posters of the first four titles, one equal cell each, above their badges. */
@Composable
private fun RowScope.ReferenceArtworkTitles(content: EditorialContent) {
    content.catalogTitles.take(4).forEach { title -> MiniPoster(title, Modifier.weight(1f).height(64.dp)) }
}

/** The one-based position of a title on the track. */
@Composable
private fun TitleBadge(index: Int) {
    Text((index + 1).toPersianDigits(), fontSize = 10.sp, modifier = Modifier.padding(horizontal = 7.dp, vertical = 2.dp))
}
