/*
 * Renders one editorial block as Compose UI, choosing the layout by the block's `type` string and
 * reading referenced titles, assets and comparison title uids from the shared `EditorialContent`.
 * It only draws; every action is handed back through the callbacks: `onSelect` gets an asset uid
 * and a seek value, `onTitle` gets a title, and `onPlaylist` gets a playlist uid. Unknown types
 * fall through to a generic layout that shows every text field that is present. The block's source
 * attribution is drawn last for every type.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Alignment
import com.example.streamingapp.data.editorial.EditorialTitle
import com.example.streamingapp.presentation.components.MovieBoxImage
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.streamingapp.data.editorial.EditorialBlock
import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.chapterSeekMs
import com.example.streamingapp.presentation.theme.CinematicCard

@Composable
fun EditorialBlockBody(
    content: EditorialContent,
    block: EditorialBlock,
    context: String?,
    onSelect: (String, Long) -> Unit,
    onTitle: (String) -> Unit,
    onPlaylist: (String) -> Unit
) {
    // The handler is read here in composable scope because a CompositionLocal cannot be read
    // inside the later onClick lambda.
    val uriHandler = LocalUriHandler.current
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Heading blocks draw their own text as the title below, so the separate heading field is
        // shown only for other types.
        if (block.type != "heading" && !block.heading.isNullOrBlank()) {
            Text(block.heading, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
        when (block.type) {
            "heading" -> Text(block.text.orEmpty(), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            "image", "video" -> {
                EditorialMediaBlock(content, block.mediaUid, context, onSelect)
                SpoilerManagedText(block.caption, "NONE")
                SpoilerManagedText(block.transcript, "NONE")
                // Each chapter looks up the block's asset again; when the asset is missing or
                // chapterSeekMs yields null, that chapter gets no button. The label pads minutes
                // and seconds to two digits, so 125 seconds shows as 02:05.
                block.chapters.forEach { chapter -> val media = content.asset(block.mediaUid); media?.let { chapterSeekMs(chapter.seconds, it.durationSeconds) }?.let { seek -> TextButton(onClick = { onSelect(media!!.uid, seek) }, modifier = Modifier.fillMaxWidth()) { Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) { Text("${(chapter.seconds / 60).toInt().toString().padStart(2, '0')}:${(chapter.seconds.toInt() % 60).toString().padStart(2, '0')}", fontSize = 12.sp); Text(chapter.label, fontSize = 12.sp, modifier = Modifier.weight(1f)) } } } }
            }
            "title_ref" -> block.titleUid?.let(content::title)?.let { title ->
                EditorialCatalogRow(title, onTitle)
                // If titleUid is null or content has no such title, this branch draws nothing at
                // all, including this text.
                if (!block.text.isNullOrBlank()) Text(block.text, lineHeight = 22.sp)
            }
            "comparison_pair", "axis" -> {
                // COMPARISON content uses the dedicated axis row; any other kind gets this
                // two-sided card.
                if (content.kind == "COMPARISON") ComparisonAxisRow(content, block) else CinematicCard(Modifier.fillMaxWidth()) { 
                    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) { 
                        Text(block.label ?: "دو نگاه", fontWeight = FontWeight.Bold)
                        // Index 0 is the left side and index 1 the right, matched to
                        // comparisonTitleUids by position; a missing uid gives an empty title
                        // rather than failing.
                        listOf(block.leftText to block.leftValue, block.rightText to block.rightValue).forEachIndexed { index, (text, value) -> 
                            val title = content.comparisonTitleUids.getOrNull(index)?.let(content::title)?.title.orEmpty()
                            Text(title, fontWeight = FontWeight.Bold)
                            SpoilerManagedText(text, block.spoiler)
                            // A score is shown only when its origin is EDITORIAL. The bar divides
                            // by 100 and clamps, so 72 fills 0.72 and 135 stops at 1.0.
                            value?.let { if (block.valueOrigin == "EDITORIAL") {
                                Text("امتیاز ذهنی تحریریه: $it از ۱۰۰", style = MaterialTheme.typography.labelSmall)
                                LinearProgressIndicator(progress = { (it / 100.0).toFloat().coerceIn(0f, 1f) }, modifier = Modifier.fillMaxWidth())
                            } } 
                        } 
                    } 
                }
            }
            "strengths", "weaknesses" -> { 
                // Side A takes the first comparison uid and B the second; any other side takes
                // both. For uids [x, y, z] with side B this yields [y].
                val indices = when (block.side) { "A" -> content.comparisonTitleUids.take(1); "B" -> content.comparisonTitleUids.drop(1).take(1); else -> content.comparisonTitleUids.take(2) }
                // Uids without a matching title are dropped, so the header can be empty.
                val names = indices.mapNotNull { content.title(it)?.title }.joinToString(" / ")
                Text(names, style = MaterialTheme.typography.titleMedium)
                EditorialPoints(content, block, context, onSelect)
            }
            "related_link" -> {
                val link = block.url?.takeIf { it.startsWith("https://") }
                if (link != null) TextButton(onClick = { uriHandler.openUri(link) }) { Text(block.text ?: "بازکردن منبع") }
            }
            "playlist_ref" -> block.playlistUid?.let { uid -> TextButton(onClick = { onPlaylist(uid) }) { Text(block.text ?: "بازکردن پلی\u200cلیست ←") } }
            "chapter" -> content.asset(block.mediaUid)?.let { asset -> block.seconds?.let { chapterSeekMs(it, asset.durationSeconds) }?.let { seek -> TextButton(onClick = { onSelect(asset.uid, seek) }) { Text(block.label ?: "رفتن به فصل ویدیو") } } }
            else -> { block.label?.let { Text(it, fontWeight = FontWeight.Bold) }; SpoilerManagedText(block.text, "NONE"); SpoilerManagedText(block.detail, "NONE"); SpoilerManagedText(block.attribution, "NONE"); SpoilerManagedText(block.leftText, "NONE"); SpoilerManagedText(block.rightText, "NONE"); if (block.mediaUid != null) EditorialMediaBlock(content, block.mediaUid, context, onSelect); if (block.type == "poll") Text("گزینه\u200cهای پرسش تحریریه", style = MaterialTheme.typography.labelSmall).also { block.options.forEach { Text("• $it") } }; if (block.type == "verdict") content.comparisonTitleUids.mapNotNull(content::title).forEach { title -> EditorialCatalogRow(title, onTitle) } }
        }
        // This draws after every branch, including branches that rendered nothing.
        EditorialAttribution(block.source)
    }
}

// An image or video asset of the content. A video that is not the selected one shows its poster
// with a play badge, and a tap selects it from the start.
@Composable
private fun EditorialMediaBlock(content: EditorialContent, mediaUid: String?, context: String?, onSelect: (String, Long) -> Unit) {
    val media = content.asset(mediaUid) ?: return
    val video = media.mime.startsWith("video")
    Box(
        Modifier
            .fillMaxWidth()
            .aspectRatio(16f / 9f)
            .then(if (video) Modifier.clickable { onSelect(media.uid, 0L) } else Modifier),
        contentAlignment = Alignment.Center
    ) {
        MovieBoxImage(media.uid, content.title, Modifier.fillMaxWidth().aspectRatio(16f / 9f), remoteUrl = if (video) media.posterUrl else media.posterUrl ?: media.url)
        if (video && context != media.uid) EditorialPlay()
    }
}

@Composable
private fun EditorialCatalogRow(title: EditorialTitle, onTitle: (String) -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable { onTitle(title.uid) },
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        MovieBoxImage(title.uid, title.title, Modifier.width(56.dp).aspectRatio(2f / 3f), remoteUrl = title.posterUrl)
        Column(Modifier.weight(1f)) {
            Text(title.title, fontWeight = FontWeight.Bold)
            title.year?.let { Text(it.toString(), fontSize = 12.sp) }
        }
    }
}

// The points of a strengths or weaknesses block, each with its own spoiler level and media.
@Composable
private fun EditorialPoints(content: EditorialContent, block: EditorialBlock, context: String?, onSelect: (String, Long) -> Unit) {
    block.points.forEach { point ->
        Column(Modifier.padding(vertical = 4.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("• ${point.label}", fontWeight = FontWeight.Bold)
            SpoilerManagedText(point.text, point.spoiler)
            SpoilerManagedText(point.detail, point.spoiler)
            if (point.mediaUid != null) EditorialMediaBlock(content, point.mediaUid, context, onSelect)
        }
    }
}
