/*
 * Draws a horizontally scrolling row of tabs, one per section anchor, meant to sit in a sticky
 * list header. A tap passes the caller's coroutine scope, motion policy, list state, block offset,
 * sticky clearance and the anchor's block index straight to openSection, so the header keeps no
 * scroll state of its own. Which tab is active comes from comparing activeSection's current value
 * with each anchor's key, and that one comparison drives both the label colour and the underline.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.clickable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.streamingapp.presentation.performance.MotionPolicy

import kotlinx.coroutines.CoroutineScope

/**
 * Sticky row of section tabs; the active section is tinted and underlined.
 */
@Composable
internal fun LazyItemScope.EditorialStickyHeaderContent(
    anchors: List<ComparisonSectionAnchor>,
    scope: CoroutineScope,
    motion: MotionPolicy,
    listState: LazyListState,
    blockOffset: Int,
    stickyClearance: Int,
    activeSection: State<String?>,
) {
    // Fills the whole strip with EditorialInk behind the tabs.
    Surface(color = EditorialInk) {
        LazyRow(
            contentPadding = PaddingValues(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Anchors are keyed by their key, which must be unique within the list because lazy
            // layouts reject duplicate keys. The same key is matched against activeSection, so a
            // null value highlights no tab.
            items(
                items = anchors,
                key = { it.key },
            ) { anchor ->
                Column(
                    modifier = Modifier
                        .clickable {
                            // Scrolls the article to the tapped section.
                            openSection(
                                scope,
                                motion,
                                listState,
                                blockOffset,
                                stickyClearance,
                                anchor.blockIndex,
                            )
                        }
                        .padding(top = 14.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Reading activeSection.value during composition subscribes this tab to the
                    // state, so a change of section recomposes the row and retints the label.
                    Text(
                        text = anchor.label,
                        color = if (activeSection.value == anchor.key) {
                            MaterialTheme.colorScheme.primary
                        } else {
                            MaterialTheme.colorScheme.onSurfaceVariant
                        },
                        fontSize = 12.sp,
                    )
                    Spacer(Modifier.height(10.dp))
                    // The underline is always laid out at 44 by 2 dp, and only its colour changes
                    // to transparent when the tab is inactive. This keeps every tab the same
                    // height, so the row does not shift when the active section moves.
                    Box(
                        modifier = Modifier
                            .width(44.dp)
                            .height(2.dp)
                            .background(
                                color = if (activeSection.value == anchor.key) {
                                    MaterialTheme.colorScheme.primary
                                } else Color.Transparent,
                            ),
                    )
                }
            }
        }
    }
}
