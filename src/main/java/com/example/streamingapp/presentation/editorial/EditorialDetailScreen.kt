/*
 * Renders an editorial article detail screen. EditorialDetailScreen gets detail state from
 * rememberEditorialDetail, keyed by uid and a retry counter, and hands that state and a retry
 * callback to a top bar and body inside a transparent Scaffold. EditorialArticle shows an optional
 * inline video above a LazyColumn with a fixed item order: header, sticky sections header,
 * optional section index, blocks, then linked people and titles. That order fixes blockOffset,
 * which both the active-section tracking and openSection use to map section positions to list item
 * indices.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton as LinkButton
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.comparisonBlocksForSide
import com.example.streamingapp.data.editorial.sectionLabel
import com.example.streamingapp.data.editorial.EditorialPerson
import com.example.streamingapp.presentation.performance.LocalMotionPolicy
import com.example.streamingapp.presentation.performance.MotionPolicy
import com.example.streamingapp.presentation.theme.CinematicBackground
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun EditorialDetailScreen(
    repository: EditorialRepository,
    uid: String,
    onBack: () -> Unit,
    onTitle: (String) -> Unit,
    onPlaylist: (String) -> Unit,
    onPerson: (String) -> Unit,
) {
    // The counter is an input to rememberEditorialDetail, and onRetry bumps it. Keying the
    // saveable on uid resets it to 0 for a different article, while it still survives
    // configuration changes.
    val retry = rememberSaveable(uid) { mutableIntStateOf(0) }
    val detailState = rememberEditorialDetail(repository, uid, retry.intValue)

    CinematicBackground {
        Scaffold(
            containerColor = Color.Transparent,
            topBar = { EditorialDetailTopBar(detailState.value, onBack) },
            content = { padding ->
                EditorialDetailBody(
                    repository = repository,
                    uid = uid,
                    onTitle = onTitle,
                    onPlaylist = onPlaylist,
                    onPerson = onPerson,
                    onBack = onBack,
                    state = detailState,
                    retry = retry
                )(padding)
            }
        )
    }
}

@Composable
internal fun EditorialArticle(
    content: EditorialContent,
    modifier: Modifier,
    onTitle: (String) -> Unit,
    onPlaylist: (String) -> Unit,
    onPerson: (String) -> Unit,
    onBack: () -> Unit,
) {
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val motionPolicy = LocalMotionPolicy.current
    // Spoiler reveal, the open video and the comparison side are keyed on uid and revision, so a
    // new revision of the same article starts hidden, closed and on "ALL".
    val spoilerRevealedState = rememberSaveable(content.uid, content.revision) { mutableStateOf(false) }
    val spoilerRevealed by spoilerRevealedState
    val activeVideoIdState = rememberSaveable(content.uid, content.revision) { mutableStateOf<String?>(null) }
    var activeVideoId by activeVideoIdState
    // Resume position and stop generation are keyed on uid only, so they carry across revisions of
    // the same article.
    val activeVideoResumeMsState = rememberSaveable(content.uid) { mutableStateOf<Long?>(null) }
    val activeVideoResumeMs by activeVideoResumeMsState
    val activeVideoStopGenerationState = rememberSaveable(content.uid) { mutableIntStateOf(0) }
    val activeVideoStopGeneration by activeVideoStopGenerationState
    val activeSideState = rememberSaveable(content.uid, content.revision) { mutableStateOf("ALL") }
    val activeSide by activeSideState
    // The blocks for the chosen side drive every later step: anchors, list items and per-block
    // callbacks all see this filtered list, not content.blocks.
    val renderedBlocks = comparisonBlocksForSide(content.blocks, activeSide)
    val isComparison = content.kind == "COMPARISON"
    val sectionAnchors =
        if (isComparison) comparisonSectionAnchors(renderedBlocks)
        else renderedBlocks.mapIndexed { index, block ->
            ComparisonSectionAnchor(block.id, block.sectionLabel(), index)
        }
    // This is the number of list items before the first block. Non-comparison articles have the
    // header and sticky sections header, so the value is 2. Comparison articles add the section
    // index, so the value is 3. For example, the comparison block at index 0 is list item 3.
    val blockOffset = if (isComparison) 3 else 2
    val density = LocalDensity.current

    // Serves as the header height when the sticky item is not laid out, and as the negative scroll
    // offset in openSection.
    val stickyClearancePx = with(density) { 48.dp.roundToPx() }
    val visibilityThreshold = with(density) { 14.dp.roundToPx() }
    // Tracks the section currently just below the sticky sections header.
    val activeSection = remember(
        sectionAnchors,
        blockOffset,
        stickyClearancePx,
        visibilityThreshold
    ) {
        // The value is recomputed only when list layout or the keyed inputs change, so scrolling
        // does not recompose the header unless the active section actually changes.
        derivedStateOf {
            val visibleItems = listState.layoutInfo.visibleItemsInfo
            val sectionsItem = visibleItems.find { it.key == "sections" }
            // The sticky item's bottom edge is offset plus size. For example, offset 0 and size
            // 120 gives 120 px, and the 14 dp threshold is added on top before
            // activeComparisonSection compares block offsets.
            val sectionHeaderHeight = sectionsItem?.let { it.offset + it.size } ?: stickyClearancePx
            activeComparisonSection(
                anchors = sectionAnchors,
                positions = visibleItems.map { it.index to it.offset },
                blockOffset = blockOffset,
                headerEnd = sectionHeaderHeight + visibilityThreshold,
            )
        }
    }

    Column(modifier = modifier.fillMaxSize()) {
        // Block content is gated on this flag. The header still renders, so it can offer the
        // reveal action through its callback.
        val bodyVisible = content.spoiler == "NONE" || spoilerRevealed
        if (bodyVisible) {
            // The player sits outside the LazyColumn, so it stays fixed while the article scrolls.
            // Closing it clears only activeVideoId and keeps the resume position and stop
            // generation.
            content.asset(activeVideoId)?.let { video ->
                Column {
                    EditorialVideo(
                        video,
                        Modifier
                            .fillMaxWidth()
                            .height(210.dp),
                        true,
                        activeVideoResumeMs,
                        activeVideoStopGeneration
                    )
                    TextButton(onClick = { activeVideoId = null }) {
                        EditorialDismissLabel()
                    }
                }
            }
        }
        LazyColumn(
            state = listState,
            contentPadding = PaddingValues(bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            item(key = "header") {
                with(EditorialArticleItemContent(isComparison, content, onBack, bodyVisible, onTitle, spoilerRevealedState, onPlaylist)) {
                    invoke()
                }
            }

            if (bodyVisible && renderedBlocks.isNotEmpty()) {
                // Shown only when there are blocks to jump to. When shown, it stays pinned so the
                // active-section highlight remains visible.
                stickyHeader(key = "sections") {
                    EditorialStickyHeaderContent(
                        sectionAnchors, scope, motionPolicy, listState, blockOffset,
                        stickyClearancePx, activeSection
                    )
                }
            }
            // The section index is added only for comparisons, which is why blockOffset is 3 in
            // that case.
            if (bodyVisible && isComparison && renderedBlocks.isNotEmpty()) {
                item(key = "section-index") {
                    EditorialComparisonIndexItem(
                        content, renderedBlocks, sectionAnchors, scope, motionPolicy, listState,
                        blockOffset, stickyClearancePx
                    )
                }
            }
            if (bodyVisible) {
                // The "block:" prefix keeps block keys distinct from fixed keys such as "header"
                // or "sections", because LazyColumn requires unique keys.
                items(renderedBlocks, key = { "block:${it.id}" }) { block ->
                    EditorialBlockSlot(
                        isComparison,
                        block,
                        renderedBlocks,
                        activeSideState,
                        content,
                        activeVideoIdState,
                        activeVideoResumeMsState,
                        activeVideoStopGenerationState,
                        onTitle,
                        onPlaylist
                    )
                }
            }
            if (bodyVisible && content.catalogPeople.isNotEmpty()) {
                item(key = "linked-people") {
                    EditorialLinkedPeople(content, onPerson)
                }
            }
            // Linked titles are not gated on bodyVisible, unlike linked people, so they appear
            // even before a spoiler is revealed.
            if (content.catalogTitles.isNotEmpty()) {
                item(key = "linked-titles") {
                    EditorialLinkedTitles(content, onTitle)
                }
            }
        }
    }
}

// Scrolls so the section's block sits just below the sticky header, animated only when motion is enabled.
internal fun openSection(
    scope: CoroutineScope, policy: MotionPolicy, state: LazyListState, blockOffset: Int,
    stickyClearancePx: Int, index: Int,
) {
    // The scroll runs in the composition's scope. The negative offset leaves stickyClearancePx of
    // space above the target, so the block lands below the pinned header. For example, comparison
    // section 1 with 48 dp equal to 144 px scrolls to item 4 with offset -144.
    scope.launch {
        if (policy.motionEnabled) {
            state.animateScrollToItem(index + blockOffset, -stickyClearancePx)
        } else {
            state.scrollToItem(index + blockOffset, -stickyClearancePx)
        }
    }
}

@Composable
private fun EditorialDismissLabel() {
    Text("بستن ویدیو")
}

// People linked to the article; a tap opens the person.
@Composable
private fun EditorialLinkedPeople(content: EditorialContent, onPerson: (String) -> Unit) {
    Column(Modifier.padding(horizontal = 16.dp)) {
        Text("افراد مرتبط")
        content.catalogPeople.forEach { person: EditorialPerson ->
            LinkButton(onClick = { onPerson(person.uid) }) { Text(person.name) }
        }
    }
}

// Titles linked to the article; a tap opens the title.
@Composable
private fun EditorialLinkedTitles(content: EditorialContent, onTitle: (String) -> Unit) {
    Column(Modifier.padding(horizontal = 16.dp)) {
        Text("عنوان\u200cهای مرتبط")
        content.catalogTitles.forEach { title ->
            LinkButton(onClick = { onTitle(title.uid) }) { Text(title.title) }
        }
    }
}
