/*
 * Draws the forward twin of the previous button: a 40dp icon button whose click launches a
 * coroutine in the given scope that animates the shared LazyListState one position toward the
 * carousel's end. The index comes from currentIndex at click time, so repeated presses keep
 * advancing. In RTL layouts the arrow becomes a left chevron and the step is reversed.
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

/** Scrolls the carousel one item forward; the direction follows the layout direction. */
private class FeaturedBannerNextButton(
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
                    // In RTL a forward step lowers the index. From index 2 the target is 1 in RTL
                    // and 3 in LTR.
                    val target =
                        if (isRtl) currentIndex.value - 1 else currentIndex.value + 1
                    // At the last item, say index 4 of five, target 5 clamps back to 4. An empty
                    // list would make the range 0..-1 and throw.
                    val clamped = target.coerceIn(0, items.lastIndex)
                    listState.animateScrollToItem(clamped)
                }
            },
            modifier = Modifier.size(40.dp)
        ) {
            Icon(
                imageVector = if (isRtl) Icons.Filled.ChevronLeft else Icons.Filled.ChevronRight,
                contentDescription = stringResource(R.string.carousel_next),
                tint = Color.Unspecified,
                modifier = Modifier.size(24.dp)
            )
        }
    }
}
