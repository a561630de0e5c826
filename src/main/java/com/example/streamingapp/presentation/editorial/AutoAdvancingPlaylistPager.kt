/*
 * Shows a horizontal pager of keyed pages that moves to the next page on a timer while the screen
 * is started and no one is touching it. The pager state's settled page drives the settle callback,
 * the accessibility description, the counter text and the dot row. Drag and press state are keys
 * of the auto-advance effect, so touching the carousel cancels the running loop and letting go
 * starts it again with a full delay. Press state comes from the pointer modifier below, which
 * watches touches without consuming them, so the pager and the arrows still respond.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.interaction.collectIsDraggedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronLeft
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAbsoluteAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Default for intervalMs: three seconds between automatic page changes.
 */
internal const val PlaylistPageIntervalMs = 3_000L

@Composable
fun AutoAdvancingPlaylistPager(keys: List<String>, tag: String, pageWidth: Dp? = null, pagerKey: String = "", stateDescriptionPrefix: String = "پلی\u200cلیست", showPageCounter: Boolean = true, autoAdvanceEnabled: Boolean = true, showControls: Boolean = false, intervalMs: Long = PlaylistPageIntervalMs, arrowBias: Float = .34f, onSettled: (Int) -> Unit = {}, content: @Composable (Int) -> Unit) {
    // An empty key list renders nothing and creates no pager state.
    if (keys.isEmpty()) return
    val state = rememberPagerState(pageCount = { keys.size })
    val scope = rememberCoroutineScope()
    val dragging by state.interactionSource.collectIsDraggedAsState()
    var pressed by remember { mutableStateOf(false) }
    val owner = LocalLifecycleOwner.current.lifecycle
    val latestOnSettled by rememberUpdatedState(onSettled)
    // Runs when the page settles, and also when keys or pagerKey change even if the index stays
    // the same. rememberUpdatedState lets a new lambda be used without restarting this effect.
    LaunchedEffect(state.settledPage, keys, pagerKey) { latestOnSettled(state.settledPage) }
    LaunchedEffect(state, keys, owner, dragging, pressed, autoAdvanceEnabled, intervalMs) {
        // Returning leaves no loop running. Because dragging and pressed are keys, the effect
        // starts again once both are false, and the timer begins from zero.
        if (keys.size < 2 || dragging || pressed || !autoAdvanceEnabled) return@LaunchedEffect
        // The loop only runs while the lifecycle is at least STARTED. It is cancelled when the
        // screen stops and starts fresh when it comes back.
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            while (true) {
                delay(intervalMs)
                // Uses currentPage, not settledPage, and wraps from last to first: with 4 pages,
                // page 3 goes to (3+1)%4 = 0.
                state.animateScrollToPage((state.currentPage + 1) % state.pageCount)
            }
        }
    }
    // The press observer sits on the whole column, so pressing an arrow or the dots also pauses
    // auto-advance. The description shows the settled page counted from one, so index 1 of 5 is
    // read as 2 and 5.
    Column(Modifier.fillMaxWidth().testTag(tag).semantics { stateDescription = "$stateDescriptionPrefix ${state.settledPage + 1} از ${keys.size}" }.observePlaylistPress { pressed = it }, horizontalAlignment = Alignment.Start) {
        Box(Modifier.fillMaxWidth()) {
            // With no pageWidth, each page fills the width with no padding or gap. With a fixed
            // width, 16dp side padding and a 10dp gap let the next pages show at the edge. Keys
            // are the pager's item keys, so each must be unique.
            HorizontalPager(state = state, modifier = Modifier.fillMaxWidth(), contentPadding = if (pageWidth == null) PaddingValues(0.dp) else PaddingValues(horizontal = 16.dp), pageSize = pageWidth?.let(PageSize::Fixed) ?: PageSize.Fill, pageSpacing = if (pageWidth == null) 0.dp else 10.dp, key = { keys[it] }) { page -> Box(Modifier.fillMaxWidth().testTag("$tag-page-${keys[page]}")) { content(page) } }
            if (showControls && keys.size > 1) {
                // arrowBias is clamped to .08 to .5 and then mapped to the -1..1 range: the
                // default .34 gives .34*2-1 = -0.32, a little above centre. Absolute alignment
                // keeps this arrow on the left in RTL layouts. From the first page it wraps to the
                // last.
                Box(Modifier.align(BiasAbsoluteAlignment(-1f, arrowBias.coerceIn(.08f, .5f) * 2 - 1)).absolutePadding(left = 8.dp).size(30.dp).clip(CircleShape).background(Color(0x990B0D1B), CircleShape).border(1.dp, Color(0x776F4D99), CircleShape).clickable(role = Role.Button) { scope.launch { state.animateScrollToPage(if (state.currentPage > 0) state.currentPage - 1 else keys.lastIndex) } }, contentAlignment = Alignment.Center) { Icon(Icons.Outlined.ChevronLeft, "اسلاید قبلی", tint = Color.White) }
                // Wraps forward: on the last of 5 pages, (4+1)%5 = 0.
                Box(Modifier.align(BiasAbsoluteAlignment(1f, arrowBias.coerceIn(.08f, .5f) * 2 - 1)).absolutePadding(right = 8.dp).size(30.dp).clip(CircleShape).background(Color(0x990B0D1B), CircleShape).border(1.dp, Color(0x776F4D99), CircleShape).clickable(role = Role.Button) { scope.launch { state.animateScrollToPage((state.currentPage + 1) % keys.size) } }, contentAlignment = Alignment.Center) { Icon(Icons.Outlined.ChevronRight, "اسلاید بعدی", tint = Color.White) }
            }
            // The dots overlay shows whenever controls are on, even for a single page.
            if (showControls) Box(Modifier.align(Alignment.BottomCenter)) {
                PlaylistCarouselIndicators(keys.size, state.settledPage, tag)
            }
        }
        // Counter text needs a fixed page width and more than one page. Full-width pages show dots
        // below instead, even for one page.
        if (showPageCounter && keys.size > 1 && pageWidth != null) Text("${state.settledPage + 1} / ${keys.size}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(horizontal = 20.dp, vertical = 6.dp))
        else if (showPageCounter && pageWidth == null) PlaylistCarouselIndicators(keys.size, state.settledPage, tag)
    }
}

fun Modifier.observePlaylistPress(onPressed: (Boolean) -> Unit): Modifier = pointerInput(Unit) {
    awaitEachGesture {
        // requireUnconsumed = false counts a press even when a child has already consumed the down
        // event. This handler only watches and consumes nothing.
        awaitFirstDown(requireUnconsumed = false)
        onPressed(true)
        // Returns on release, or early when another handler consumes the pointer. For example, the
        // pager starting a drag ends the press here, and the pager's drag state then keeps
        // auto-advance paused.
        waitForUpOrCancellation()
        onPressed(false)
    }
}

/**
 * Forces left-to-right so the dots keep the same order in RTL layouts.
 */
@Composable
internal fun PlaylistCarouselIndicators(count: Int, currentPage: Int, tag: String) = CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
    val spacing = 7.dp
    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp).testTag("$tag-pagination"), horizontalArrangement = Arrangement.spacedBy(spacing, Alignment.CenterHorizontally), verticalAlignment = Alignment.CenterVertically) {
        // Faded dots are 5dp and dimmer, other dots use the 7dp spacing size, and the selected dot
        // takes the accent colour.
        playlistCarouselDots(count, currentPage).forEach { dot -> Box(Modifier.size(if (dot.faded) 5.dp else spacing).background(if (dot.selected) Color(0xFF8B5CF6) else Color(0xFF68728D).copy(alpha = if (dot.faded) .2f else .55f), CircleShape).testTag("$tag-dot-${dot.index}")) }
    }
}
