/*
 * Supplies shared visuals for editorial screens: pure sizing math for rail cards and journey
 * connectors, containers that lay their children out right to left, a dark bordered card, a bottom
 * shade, an arrow button and a play badge. The two functions validate their float inputs before
 * returning a size, and the composables share the Editorial color constants so surfaces and
 * outlines match.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

/**
 * Layout direction imposed by both ReferenceArtwork containers on everything composed inside them.
 */
val EditorialLayoutDirection = LayoutDirection.Rtl
/**
 * Splits the viewport minus 32dp of outer padding and 10dp per gap into equal columns, then
 * enforces a minimum of 72dp for four columns or 100dp otherwise, scaled up (never down) by
 * fontScale. Example: 360dp, three columns gives 308 / 3 ≈ 102.7dp, but a font scale of 1.3 raises
 * the minimum to 130dp. Invalid input throws IllegalArgumentException.
 */
fun editorialRailWidth(viewportDp: Float, fontScale: Float, columns: Int): Float {
    require(viewportDp.isFinite() && viewportDp > 0f)
    require(fontScale.isFinite() && fontScale > 0f)
    require(columns in 2..4)
    return ((viewportDp - 32f - (columns - 1) * 10f) / columns)
        .coerceAtLeast((if (columns == 4) 72f else 100f) * fontScale.coerceAtLeast(1f))
}
// Returns the top and bottom of the connector line, or null when no connector should be drawn.
fun journeyConnectorBounds(heightPx: Float, bottomGapPx: Float, first: Boolean, last: Boolean): Pair<Float, Float>? {
    // A lone item (both first and last) gets no connector, and a non-finite or non-positive height
    // or a non-finite gap also yields null.
    if (!heightPx.isFinite() || heightPx <= 0f || !bottomGapPx.isFinite() || first && last) return null
    // Clamping keeps the inset between 0 and half the height: a negative gap acts as 0, and a gap
    // larger than the height acts as the full height.
    val gap = bottomGapPx.coerceIn(0f, heightPx)
    val inset = (heightPx - gap) / 2
    // With height 100 and gap 20 the inset is 40. The first item spans 40 to 100, the last spans 0
    // to 40, and middle items span 0 to 100.
    return (if (first) inset else 0f) to (if (last) inset else heightPx)
}
@Composable
fun ReferenceArtworkRow(modifier: Modifier = Modifier, horizontalArrangement: Arrangement.Horizontal = Arrangement.Start, verticalAlignment: Alignment.Vertical = Alignment.Top, content: @Composable RowScope.() -> Unit) {
    // Rtl here means Arrangement.Start places children from the right edge.
    CompositionLocalProvider(LocalLayoutDirection provides EditorialLayoutDirection) {
        Row(modifier, horizontalArrangement, verticalAlignment, content)
    }
}
@Composable
fun ReferenceArtworkFrame(modifier: Modifier = Modifier, content: @Composable BoxScope.() -> Unit) {
    // Inside this Box, alignments such as Start and TopStart resolve to the right side under Rtl.
    CompositionLocalProvider(LocalLayoutDirection provides EditorialLayoutDirection) {
        Box(modifier, content = content)
    }
}

val EditorialInk = Color(0xFF020B10)
val EditorialSurface = Color(0xFF081219)
val EditorialOutline = Color(0xFF253039)

@Composable
fun EditorialCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    contentPadding: Dp = 0.dp,
    corner: Dp = 14.dp,
    content: @Composable () -> Unit
) {
    // Card corner radius.
    val shape = RoundedCornerShape(corner)
    val colors = CardDefaults.cardColors(containerColor = EditorialSurface)
    val border = BorderStroke(0.5.dp, EditorialOutline)
    val contentBox: @Composable () -> Unit = {
        Box(modifier = Modifier.padding(contentPadding)) {
            content()
        }
    }
    // Only a non-null onClick selects the clickable Card overload, so display-only cards get no
    // click handling. Both branches pass the same shape, colors and border, so the two cards look
    // the same.
    if (onClick == null) {
        Card(modifier = modifier, shape = shape, colors = colors, border = border) {
            contentBox()
        }
    } else {
        Card(
            onClick = onClick,
            modifier = modifier,
            shape = shape,
            colors = colors,
            border = border
        ) {
            contentBox()
        }
    }
}

@Composable
fun EditorialShade(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier.background(
            Brush.verticalGradient(
                listOf(Color.Transparent, EditorialInk.copy(alpha = 0.35f), EditorialInk.copy(alpha = 0.98f))
            )
        )
    )
}

@Composable
fun EditorialArrow(
    onClick: () -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    accent: Boolean = true
) {
    // The button keeps a 48dp touch target while the visible circle is only 30dp: an 18dp icon
    // plus 6dp of padding on each side.
    IconButton(onClick = onClick, modifier = modifier.size(48.dp)) {
        Surface(
            shape = CircleShape,
            color = if (accent) MaterialTheme.colorScheme.primary else Color(0xFF18222B),
            border = BorderStroke(0.5.dp, EditorialOutline)
        ) {
            Icon(
                Icons.AutoMirrored.Outlined.ArrowForward,
                contentDescription = label,
                modifier = Modifier.padding(6.dp).size(18.dp),
                tint = if (accent) MaterialTheme.colorScheme.onPrimary else Color.White
            )
        }
    }
}

@Composable
fun EditorialPlay(modifier: Modifier = Modifier) {
    Surface(
        modifier = modifier.size(42.dp),
        shape = CircleShape,
        color = EditorialInk.copy(alpha = 0.65f),
        border = BorderStroke(1.dp, Color.White.copy(alpha = 0.75f))
    ) {
        // The null content description makes the icon decorative. The 10dp padding leaves a 22dp
        // glyph inside the 42dp circle.
        Icon(Icons.Filled.PlayArrow, null, Modifier.padding(10.dp), tint = Color.White)
    }
}
