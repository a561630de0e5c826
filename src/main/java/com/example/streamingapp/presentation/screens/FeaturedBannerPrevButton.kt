/*
 * Draws a 40dp icon button that scrolls the shared LazyListState one position toward the
 * carousel's start. A click launches a coroutine in the given scope that animates the scroll. The
 * button reads currentIndex when the click runs, not when it is composed, so each press steps from
 * the latest position. In right-to-left layouts both the arrow and the step are mirrored.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.streamingapp.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Scrolls the carousel one item back; the direction follows the layout direction. */
private class FeaturedBannerPrevButton(
    private val scope: CoroutineScope,
    private val isRtl: Boolean,
    private val listState: LazyListState,
    private val items: List<FeaturedBannerItem>,
    private val currentIndex: State<Int>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(
            onClick = {
                scope.launch {
                    // In RTL the visual back step raises the index. From index 2 the target is 3
                    // in RTL and 1 in LTR.
                    val target =
                        if (isRtl) currentIndex.value + 1 else currentIndex.value - 1
                    // Clamping makes the first item a hard stop: in LTR at index 0 the target -1
                    // becomes 0. Items must not be empty, since coerceIn(0, -1) throws.
                    val clamped = target.coerceIn(0, items.lastIndex)
                    listState.animateScrollToItem(clamped)
                }
            },
            modifier = Modifier.size(40.dp)
        ) {
            // A Color.Unspecified tint draws the vector with its own colors instead of the content
            // color.
            Icon(
                imageVector = if (isRtl) Icons.Filled.ChevronRight else Icons.Filled.ChevronLeft,
                contentDescription = stringResource(R.string.carousel_previous),
                tint = Color.Unspecified,
                modifier = Modifier.size(24.dp)
            )
        }
    }
}
