/*
 * Draws one editorial block. Before the first strengths or weaknesses block of a comparison, it
 * also draws a row of chips that picks which side to show. The caller owns the state holders
 * `comparisonSide`, `selectedMedia`, `seek` and `seekId`, and this code only writes them.
 * `EditorialBlockBody` receives the current media uid and a callback that writes all three media
 * holders together.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.streamingapp.data.editorial.EditorialBlock
import com.example.streamingapp.data.editorial.EditorialContent

/**
 * `comparisonSide` holds "ALL", "A" or "B". The first matching block is found by comparing its id
 * with the first strengths or weaknesses block in `blocks`.
 */
@Composable
internal fun EditorialBlockSlot(
    comparison: Boolean,
    block: EditorialBlock,
    blocks: List<EditorialBlock>,
    comparisonSide: MutableState<String>,
    content: EditorialContent,
    selectedMedia: MutableState<String?>,
    seek: MutableState<Long?>,
    seekId: MutableIntState,
    onTitle: (String) -> Unit,
    onPlaylist: (String) -> Unit
) {
        // Side selector shown once, above the first strengths/weaknesses block of a comparison.
        if (comparison &&
                block.type in setOf("strengths", "weaknesses") &&
                blocks.firstOrNull { it.type in setOf("strengths", "weaknesses") }?.id == block.id
            ) {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    item {
                        FilterChip(
                            selected = comparisonSide.value == "ALL",
                            onClick = { comparisonSide.value = "ALL" },
                            label = { Text("همه") }
                        )
                    }
                    // Only the first two uids become sides: index 0 maps to "A" and every later
                    // index to "B". With three uids, the third gets no chip.
                    itemsIndexed(content.comparisonTitleUids.take(2).toList()) { index, uid ->
                        val side = if (index == 0) "A" else "B"
                        // If `title(uid)` returns null, the label falls back to a fixed prefix
                        // plus the side letter.
                        FilterChip(
                            selected = comparisonSide.value == side,
                            onClick = { comparisonSide.value = side },
                            label = {
                                Text(
                                    content.title(uid)?.title ?: "فیلم $side",
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                    fontSize = 12.sp,
                                    modifier = Modifier.widthIn(max = 140.dp)
                                )
                            }
                        )
                    }
                }
            }
            EditorialBlockBody(content, block, selectedMedia.value, { uid, t ->
                selectedMedia.value = uid
                seek.value = t
                // The counter changes on every media tap, so two taps with equal uid and time
                // still differ in `seekId`.
                seekId.intValue = seekId.intValue + 1
            }, onTitle, onPlaylist)
}
