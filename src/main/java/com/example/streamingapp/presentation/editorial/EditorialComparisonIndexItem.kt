/*
 * Shows the comparison section index as a list item, with the editorial content's blocks replaced
 * and a callback that jumps to a block using the same scroll parameters as the sticky header.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable

import com.example.streamingapp.data.editorial.EditorialBlock
import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.presentation.performance.MotionPolicy

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.EditorialComparisonIndexItem(
    content: EditorialContent,
    blocks: List<EditorialBlock>,
    anchors: List<ComparisonSectionAnchor>,
    scope: CoroutineScope,
    motion: MotionPolicy,
    listState: LazyListState,
    blockOffset: Int,
    stickyClearance: Int,
) {
    // copy leaves the caller's content untouched and swaps in the given blocks.
    val contentWithBlocks = content.copy(blocks = blocks)
    // The index the callback receives is passed to openSection as the target block index.
    ComparisonSectionIndex(
        contentWithBlocks,
        anchors,
        { index ->
            openSection(
                scope,
                motion,
                listState,
                blockOffset,
                stickyClearance,
                index,
            )
        },
    )
}
