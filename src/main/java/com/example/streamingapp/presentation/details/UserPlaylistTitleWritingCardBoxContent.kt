/*
 * Lays out a user's written text about a title beside a fixed-size poster, splitting the text so
 * that the part next to the poster fits within the poster's height and the rest continues full
 * width underneath. Content measures the body with the given TextMeasurer at the width left after
 * the poster and gap, picks a character split index, and draws two Text blocks from it. Tapping
 * the poster calls onOpen, and the centred button calls onPlay. Content must run inside a
 * BoxWithConstraints scope, because it reads maxWidth.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.social.SocialTitleInteraction
import com.example.streamingapp.presentation.components.MovieBoxImage

/**
 * The same style is used for measuring and for drawing, so the split index lines up with the lines
 * that are actually rendered.
 */
internal class UserPlaylistTitleWritingCardBoxContent(
    private val density: Density,
    private val body: String,
    private val style: TextStyle,
    private val measurer: TextMeasurer,
    private val onOpen: () -> Unit,
    private val title: SocialTitleInteraction,
    private val onPlay: () -> Unit
) {
    @Composable
    fun BoxWithConstraintsScope.Content() {
        val fontScale = density.fontScale
        val posterWidth = 96.dp
        val posterHeight = 144.dp
        val gapWidth = 12.dp
        // The width left for text beside the poster, for example 360dp minus 96dp minus 12dp gives
        // 252dp.
        val textWidth = maxWidth - posterWidth - gapWidth
        // coerceAtLeast(1) keeps the measuring width positive when maxWidth is below 108dp.
        val textWidthPx = with(density) { textWidth.roundToPx().coerceAtLeast(1) }
        val posterHeightPx = with(density) { posterHeight.toPx() }
        // The text beside the poster ends after the last line that still fits within the poster's height;
        // the remainder continues below the row.
        val visibleEnd = remember(fontScale, textWidthPx, posterHeightPx, body, style) {
            // The body is measured right-to-left with no height limit, so every line is laid out
            // and its bottom can be compared against the poster height.
            val layout = measurer.measure(
                text = AnnotatedString(body),
                style = style,
                constraints = Constraints(maxWidth = textWidthPx),
                layoutDirection = LayoutDirection.Rtl
            )
            // This counts the leading lines whose bottom is still within the poster. At density 2
            // the poster is 288px tall, so with 40px lines seven fit (bottom 280) and the eighth
            // (bottom 320) does not. At least one line is always kept beside the poster, even if
            // that line alone is taller.
            val visibleLines = (0 until layout.lineCount)
                .takeWhile { index -> layout.getLineBottom(index) <= posterHeightPx }
                .size
                .coerceAtLeast(1)
            // When every line fits, the index is the full length and no overflow block is drawn.
            if (visibleLines >= layout.lineCount) {
                body.length
            } else {
                // getLineEnd returns the character offset just past the last fitting line, which
                // is where the substring split happens.
                layout.getLineEnd(visibleLines - 1)
            }
        }
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                Box(
                    modifier = Modifier
                        .size(posterWidth, posterHeight)
                        .clip(RoundedCornerShape(12.dp))
                        .clickable(onClick = onOpen),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The image key includes titleUid, so posters for different titles are kept
                    // apart.
                    MovieBoxImage(
                        stableKey = "user-writing-${title.titleUid}",
                        title = "پوستر ${title.title}",
                        modifier = Modifier.fillMaxSize(),
                        remoteUrl = title.posterUrl
                    )
                    // The play button sits centred over the poster and has its own click target,
                    // separate from onOpen on the poster.
                    FilledIconButton(
                        onClick = onPlay,
                        modifier = Modifier
                            .align(Alignment.Center)
                            .size(40.dp),
                        colors = IconButtonDefaults.filledIconButtonColors(
                            containerColor = Color(0xCC3A1558)
                        )
                    ) {
                        Icon(
                            imageVector = Icons.Filled.PlayArrow,
                            contentDescription = title.title
                        )
                    }
                }
                // weight(1f) fills the row's remaining width, which equals textWidth because the
                // row's 12dp spacing matches gapWidth.
                Text(
                    text = body.substring(0, visibleEnd),
                    modifier = Modifier.weight(1f),
                    textAlign = TextAlign.Start,
                    style = style
                )

            }
            // trimStart drops whitespace left at the break, so the continuation does not begin
            // with a space.
            if (visibleEnd < body.length) {
                Text(
                    text = body.substring(visibleEnd).trimStart(),
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Start,
                    style = style
                )
            }
        }
    }

}
