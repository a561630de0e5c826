/*
 * Renders an editorial playlist as a vertical "journey" card: a header, a numbered list of titles
 * joined by a vertical connector line, and a full-width button. Playlist items are first narrowed
 * to those whose title can be looked up in the content, then cut to a preview length. Each row
 * works out whether it is first, last or a faded continuation row from its index, and reads its
 * own watch state. Taps on continuation rows and on the button call onClick, and taps on any other
 * row call onTitleClick with that title's uid.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.presentation.components.catalogTitleLabel
import com.example.streamingapp.presentation.details.isPlaylistJourneyContinuation
import com.example.streamingapp.presentation.details.playlistJourneyPreviewSize

@Composable
private fun PlaylistJourneyCard(
    content: EditorialContent,
    onClick: () -> Unit,
    onTitleClick: (String) -> Unit
) {
    // فقط آیتم‌هایی که title دارند در فهرست می‌آیند
    val validItems = content.playlist?.items?.filter {
        // A null playlist or null item list gives an empty list, so the card then shows only the
        // header, preview text and button.
        content.title(it.titleUid) != null
    } ?: emptyList()

    // The preview length is derived from the count of valid items, and take never returns more
    // than the list holds, so an oversized result is harmless.
    val previewItems = validItems.take(playlistJourneyPreviewSize(validItems.size))
    // firstIndex and lastIndex come from these indices and are null when the preview is empty, so
    // no row is then flagged as first or last.
    val renderableIndices = previewItems.indices.filter { idx ->
        content.title(previewItems[idx].titleUid) != null
    }
    val firstIndex = renderableIndices.firstOrNull()
    val lastIndex = renderableIndices.lastOrNull()

    // The colour is resolved here during composition because MaterialTheme cannot be read inside
    // the drawBehind lambda, which captures this value.
    val lineAlphaColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.6f)

    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The 10dp spacing separates the header, preview text, row list and button.
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(
                content.title,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 23.sp
            )
            PreviewText(content)
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // idx is the position in the preview list and drives the visible number, the first
                // and last checks and the continuation check.
                previewItems.forEachIndexed { idx, item ->
                    // اگر title جا افتاده باشد، رد میکنیم
                    val title = content.title(item.titleUid) ?: return@forEachIndexed

                    // find returns the first state with a matching uid, so later duplicates are
                    // ignored; null means the row shows as not completed with no progress.
                    val state = content.watchStates.find { it.titleUid == title.uid }
                    val isFirst = firstIndex == idx
                    val isLast = lastIndex == idx
                    // The same value serves as the row's bottom padding and as the connector gap,
                    // so the last row gets no trailing space below the list.
                    val connectorTop = if (isLast) 0.dp else 10.dp
                    // The check gets the full valid count rather than the preview count, so it can
                    // take into account items that lie beyond the preview.
                    val showContinuationFade = isPlaylistJourneyContinuation(
                        idx,
                        validItems.size
                    )
                    ReferenceArtworkRow(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(IntrinsicSize.Min)
                            .then(
                                if (showContinuationFade) {
                                    // Offscreen compositing is required so that DstIn blends only
                                    // against this row's own pixels; the row keeps up to 55% of
                                    // its opacity at the top and fades to fully transparent at the
                                    // bottom.
                                    Modifier
                                        .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
                                        .drawWithContent {
                                            drawContent()
                                            drawRect(
                                                brush = Brush.verticalGradient(
                                                    colors = listOf(
                                                        Color.Black.copy(alpha = 0.55f),
                                                        Color.Transparent
                                                    )
                                                ),
                                                blendMode = BlendMode.DstIn
                                            )
                                        }
                                } else {
                                    Modifier
                                }
                            )
                            .drawBehind {
                                // The connector is drawn before padding is applied, so size.height
                                // includes the bottom gap and the line can reach the next row; a
                                // null result means this row draws no line.
                                journeyConnectorBounds(
                                    size.height,
                                    connectorTop.toPx(),
                                    isFirst,
                                    isLast
                                )?.let { (startY, endY) ->
                                    val x = if (layoutDirection == LayoutDirection.Rtl)
                                        // In RTL the x position is mirrored from the right edge.
                                        // 14dp is the horizontal centre of the 28dp node box, so
                                        // the line passes through the numbered circle.
                                        size.width - 14.dp.toPx()
                                    else
                                        14.dp.toPx()
                                    drawLine(
                                        color = lineAlphaColor,
                                        start = Offset(x, startY),
                                        end = Offset(x, endY),
                                        strokeWidth = 1.dp.toPx()
                                    )
                                }
                            }
                            .padding(bottom = connectorTop)
                            .clickable {
                                // A faded continuation row acts like the button and never opens
                                // that single title.
                                if (showContinuationFade) onClick() else onTitleClick(title.uid)
                            },
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The 82dp height gives the row a minimum height, so the connector spans a
                        // predictable distance between nodes.
                        Box(
                            modifier = Modifier.width(28.dp).height(82.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            // spot node
                            Surface(
                                modifier = Modifier.size(24.dp),
                                shape = RoundedCornerShape(50),
                                color = if (state?.completed == true) MaterialTheme.colorScheme.primary else editorialInk,
                                border = BorderStroke(1.dp, if (state?.completed == true) MaterialTheme.colorScheme.primary else editorialOutline)
                            ) {
                                Box(contentAlignment = Alignment.Center, modifier = Modifier.fillMaxSize()) {
                                    // The label is 1-based, so preview index 0 shows as 1.
                                    Text("${idx + 1}", style = MaterialTheme.typography.labelSmall)
                                }
                            }
                        }
                        // The poster has a fixed 52×76dp size, so rows line up whatever the
                        // artwork is.
                        Poster(title, Modifier.size(width = 52.dp, height = 76.dp))
                        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
                            val stableLabel = catalogTitleLabel(
                                title.uid,
                                title.title
                            )
                            // The row shows the label from catalogTitleLabel rather than the raw
                            // title, clipped to two lines.
                            Text(stableLabel, fontSize = 14.sp, overflow = TextOverflow.Ellipsis, maxLines = 2)
                            title.year?.let {
                                Text(it.toString(), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                            }
                            if (title.genres.isNotEmpty()) {
                                // Only the first two genres are shown, joined by a middle dot, for
                                // example "Drama · Crime".
                                Text(
                                    title.genres.take(2).joinToString(" · ") { it.title },
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    fontSize = 11.sp,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1
                                )
                            }
                            // Completion takes precedence over progress, so a finished title never
                            // shows a resume time.
                            if (state?.completed == true) {
                                Text("تماشا شده", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelSmall)
                            } else if ((state?.progressSeconds ?: 0L) > 0L) {
                                state?.season?.let { se ->
                                    val ep = state?.episode
                                    // The season line appears only when a season is set, and a
                                    // missing episode is shown as a dash.
                                    Text("فصل $se · قسمت ${ep ?: "—"}", style = MaterialTheme.typography.labelSmall)
                                }
                                val seconds = state!!.progressSeconds
                                // Seconds are split into minutes and zero-padded seconds with no
                                // hour rollover: 754 gives 12:34, 65 gives 1:05, and 3700 gives
                                // 61:40.
                                Text("ادامه از ${seconds/60}:${(seconds%60).toString().padStart(2,'0')}", style = MaterialTheme.typography.labelSmall)
                            }
                        }
                        // The trailing badge is filled with the primary colour and shows a check
                        // when completed; otherwise it is transparent with a chevron.
                        Surface(
                            modifier = Modifier.size(22.dp),
                            shape = RoundedCornerShape(50),
                            color = if (state?.completed == true) MaterialTheme.colorScheme.primary else Color.Transparent,
                            border = BorderStroke(1.dp, editorialOutline)
                        ) {
                            Box(contentAlignment = Alignment.Center, modifier = Modifier.fillMaxSize()) {
                                // Both icons pass a null content description, so accessibility
                                // services do not announce them.
                                if (state?.completed == true) Icon(Icons.Default.Check, null, tint = Color.Black, modifier = Modifier.size(11.dp)) else Icon(Icons.Default.ChevronRight, null, tint = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.size(12.dp))
                            }
                        }
                    }
                }
            }
            // The button calls the same onClick as continuation rows, so both lead to the same
            // action.
            Button(
                onClick = onClick,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp)
            ) {
                Icon(Icons.Default.Add, null)
                Spacer(Modifier.width(8.dp))
                Text("افزودن به کتابخانه")
            }
        }
    }
}
