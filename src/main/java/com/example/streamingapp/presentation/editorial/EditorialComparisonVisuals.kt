/*
 * Builds the pieces of a comparison article screen: section anchors derived from the blocks, a
 * lookup of the active section from scroll positions, and composables for the hero, tags, section
 * index and axis rows. comparisonSectionAnchors gives each block a key and label and keeps one
 * anchor per key. activeComparisonSection maps list positions back to one of those keys.
 * ComparisonSectionIndex reports a tapped anchor's block index through onSection.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.example.streamingapp.presentation.components.MovieBoxImage
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.dp

import com.example.streamingapp.data.editorial.EditorialBlock
import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.sectionLabel

// Picks the last header already scrolled into the header area, or else the first one below it,
// and returns the key of the last anchor at or before that position.
internal fun activeComparisonSection(
    anchors: List<ComparisonSectionAnchor>,
    positions: List<Pair<Int, Int>>,
    blockOffset: Int,
    headerEnd: Int
): String? {
    // Each pair is (list index, top offset), and starts before blockOffset are skipped. Example:
    // blockOffset 3, headerEnd 100, positions [(3,-40),(5,120)] picks (3,-40).
    val visibleHeader = positions.lastOrNull { (start, top) ->
        start >= blockOffset && top <= headerEnd
    }
    // If no header has reached headerEnd yet, the first block item below it is used instead.
    val current = visibleHeader ?: positions.firstOrNull { (start, _) ->
        start >= blockOffset
    }
    // Adding blockOffset turns a block index into a list index. With anchors at blocks 0 and 2,
    // offset 3 and current start 4, only the first matches. If nothing matches, the first anchor's
    // key is returned, and null only when anchors is empty.
    return anchors.lastOrNull { anchor ->
        (anchor.blockIndex + blockOffset) <= (current?.first ?: 0)
    }?.key ?: anchors.firstOrNull()?.key
}

internal fun comparisonSectionAnchors(
    blocks: List<EditorialBlock>
): List<ComparisonSectionAnchor> {
    // The index is taken before deduplication, so blockIndex always points into the original
    // blocks list.
    return blocks.mapIndexed { index, block ->
        val key = when (block.type) {
            "comparison_pair" -> "axis"
            "chapter" -> "video"
            else -> block.type
        }
        // Known keys get fixed labels. Any other key falls back to the block's own sectionLabel.
        val label = when (key) {
            "strengths" -> "نقاط قوت"
            "axis" -> "مقایسه"
            "intro" -> "معرفی"
            "video" -> "ویدیو"
            "verdict" -> "نتیجه\u200cگیری"
            "weaknesses" -> "ضعف\u200cها"
            else -> block.sectionLabel()
        }
        // distinctBy keeps the first anchor per key, so repeated comparison_pair or chapter blocks
        // yield a single anchor at the first one.
        ComparisonSectionAnchor(key, label, index)
    }.distinctBy { it.key }
}

@Composable
internal fun ComparisonHero(
    content: EditorialContent,
    onBack: () -> Unit
) {
    CompositionLocalProvider(LocalLayoutDirection provides EditorialLayoutDirection) {
        Box(
            Modifier
                .fillMaxWidth()
                .height(248.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Box children draw in order: the artwork first, then the shade over it, then the back
            // button and title on top.
            ReferenceArtworkRow(Modifier.fillMaxSize()) {
                ComparisonHeroArtwork(content)
            }
            EditorialShade(Modifier.fillMaxSize())
            IconButton(
                onClick = onBack,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(8.dp)
            ) {
                ComparisonBackIcon()
            }
            ReferenceArtworkRow(
                Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 24.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                ComparisonHeroTitle(content)
            }
        }
    }
}

@Composable
internal fun ComparisonTags(tags: List<String>) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Lazy item keys must be unique, so duplicate tags are dropped before keying by the tag
        // text.
        items(tags.distinct(), key = { it }) { ComparisonTagItem(it) }
    }
}

@Composable
internal fun ComparisonSectionIndex(
    content: EditorialContent,
    anchors: List<ComparisonSectionAnchor>,
    onSection: (Int) -> Unit
) {
    Column(
        Modifier.padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(7.dp)
    ) {
        // A thumbnail is shown only for in-range blocks whose spoiler is "NONE". Otherwise
        // imageUrl stays null.
        anchors.forEach { anchor ->
            val imageUrl = content.blocks.getOrNull(anchor.blockIndex)
                ?.takeIf { it.spoiler == "NONE" }
                ?.let { content.asset(it.mediaUid)?.posterUrl }
            EditorialCard(
                modifier = Modifier.fillMaxWidth(),
                onClick = { onSection(anchor.blockIndex) },
                corner = 8.dp
            ) {
                ReferenceArtworkRow(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    ComparisonSectionItem(content, anchor, imageUrl)
                }
            }
        }
    }
}

@Composable
internal fun ComparisonAxisRow(
    content: EditorialContent,
    block: EditorialBlock
) {
    EditorialCard(Modifier.fillMaxWidth(), corner = 8.dp) {
        ReferenceArtworkRow(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            ComparisonAxisItem(content, block)
        }
    }
}

// One backdrop per compared title, side by side; spoiler-marked content shows no artwork.
@Composable
private fun RowScope.ComparisonHeroArtwork(content: EditorialContent) {
    content.comparisonTitleUids.take(2).forEach { uid ->
        val title = content.title(uid)
        MovieBoxImage(
            uid,
            title?.title,
            Modifier.weight(1f).fillMaxSize(),
            remoteUrl = if (content.spoiler == "NONE") title?.backdropUrl ?: title?.posterUrl else null
        )
    }
}

@Composable
private fun ComparisonBackIcon() {
    Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "بازگشت", tint = Color.White)
}

@Composable
private fun RowScope.ComparisonHeroTitle(content: EditorialContent) {
    Text(
        text = content.title,
        modifier = Modifier.weight(1f),
        color = Color.White,
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
}

@Composable
private fun ComparisonTagItem(tag: String) {
    Surface(shape = RoundedCornerShape(12.dp), color = EditorialSurface) {
        Text(tag, Modifier.padding(horizontal = 10.dp, vertical = 4.dp), fontSize = 11.sp)
    }
}

@Composable
private fun RowScope.ComparisonSectionItem(content: EditorialContent, anchor: ComparisonSectionAnchor, imageUrl: String?) {
    if (imageUrl != null) {
        MovieBoxImage("${content.uid}-${anchor.key}", anchor.label, Modifier.size(48.dp), remoteUrl = imageUrl)
    }
    Text(
        anchor.label,
        Modifier.weight(1f).padding(12.dp),
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
    )
}

// The axis label between the two sides' texts, with the editorial scores when they are given.
@Composable
private fun RowScope.ComparisonAxisItem(content: EditorialContent, block: EditorialBlock) {
    val sides = listOf(block.leftText to block.leftValue, block.rightText to block.rightValue)
    sides.forEachIndexed { index, (text, value) ->
        Column(Modifier.weight(1f).padding(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(content.comparisonTitleUids.getOrNull(index)?.let(content::title)?.title.orEmpty(), fontSize = 12.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            SpoilerManagedText(text, block.spoiler)
            if (value != null && block.valueOrigin == "EDITORIAL") Text("${value.toInt()} / 100", fontSize = 11.sp)
        }
        if (index == 0) Text(block.label ?: "مقایسه", fontSize = 12.sp, fontWeight = FontWeight.Black)
    }
}
