/*
 * Builds the neon-styled profile widgets: colour constants, glyph icons, a gradient panel and an
 * action card. ProfileActionCard wraps its content in NeonPanel and shows a ProfileIcon at the
 * top. ProfileIcon uses a vector icon for LOGOUT. Every other glyph goes through ReferenceCrop,
 * which cuts one cell out of a shared bitmap atlas and scales it to the space it is given.
 */
package com.example.streamingapp.presentation.profile

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.streamingapp.R

val profileInk = Color(0xFF080711)
val profileLilac = Color(0xFFC7BCE7)
val profilePurple = Color(0xFFBE69F8)
val profileBlue = Color(0xFF6FA8FF)
val NeonCyan = Color(0xFF3DE1FF)

/**
 * The atlas cell comes from the glyph's column and row. For example, column 1 and row 2 give left
 * = 134 + 286 = 420 and top = 169 + 486 = 655. The circle clip trims the square crop to a disc.
 */
@Composable
fun ProfileIcon(glyph: ProfileGlyph, modifier: Modifier = Modifier) {
    if (glyph == ProfileGlyph.LOGOUT) {
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.Logout,
            contentDescription = null,
            modifier = modifier,
            tint = profilePurple
        )
    } else {
        // Each glyph is a 128x128 cell of the icon atlas, laid out on a 286x243 grid.
        ReferenceCrop(
            resource = R.drawable.profile_neon_icon_atlas,
            left = 134 + glyph.column * 286,
            top = 169 + glyph.row * 243,
            width = 128,
            height = 128,
            modifier = modifier.clip(CircleShape)
        )
    }
}

/**
 * Draws only the source rectangle (left, top, width, height) of the drawable, stretched to fill
 * the whole canvas, so the displayed size comes from the modifier and not from the crop size.
 */
@Composable
fun ReferenceCrop(
    @DrawableRes resource: Int,
    left: Int,
    top: Int,
    width: Int,
    height: Int,
    modifier: Modifier
) {
    val image = ImageBitmap.imageResource(resource)
    Canvas(modifier) {
        // The destination size is clamped to at least 1 pixel per side, so a canvas measured at
        // zero width or height still gets a positive size.
        drawImage(image,srcOffset = IntOffset(left, top),srcSize = IntSize(width, height),dstSize = IntSize(size.width.toInt().coerceAtLeast(1), size.height.toInt().coerceAtLeast(1)),filterQuality = FilterQuality.High)
    }
}

@Composable
fun NeonPanel(
    modifier: Modifier = Modifier,
    destructive: Boolean = false,
    highlighted: Boolean = false,
    onClick: (() -> Unit)? = null,
    onLongClick: (() -> Unit)? = null,
    padding: Dp = 12.dp,
    content: @Composable ColumnScope.() -> Unit
) {
    // Destructive styling takes precedence over highlighted when both flags are set. The border
    // tint, however, depends on highlighted alone.
    val shape = RoundedCornerShape(19.dp)
    val surface = if (destructive) listOf(Color(0xFF3D112E), Color(0xFF1E0A18))
    else if (highlighted) listOf(Color(0xFF2B1647), Color(0xFF100D21))
    else listOf(Color(0xFF19162B), Color(0xFF0C0D18))
    // The clip comes before the background and clickable, so both the fill and the touch feedback
    // follow the rounded shape. Padding is applied last, so it insets the content without
    // shrinking the clickable area.
    Column(
        modifier = modifier
            .clip(shape)
            .background(Brush.linearGradient(surface))
            .border(1.dp, Brush.linearGradient(listOf(if (highlighted) profilePurple else Color(0xFF654577), Color(0xFF26243F), Color(0xFF704E88))), shape)
            .then(if (onClick != null) Modifier.combinedClickable(onLongClick = onLongClick, onClick = onClick) else Modifier)
            .padding(padding)
    ) { content() }
}

/**
 * Only the DELETE glyph switches the card to the destructive palette.
 */
@Composable
fun ProfileActionCard(title: String, subtitle: String, icon: ProfileGlyph, onClick: () -> Unit, modifier: Modifier = Modifier) {
    NeonPanel(modifier = modifier.heightIn(min = 112.dp), destructive = icon == ProfileGlyph.DELETE, onClick = onClick, padding = 8.dp) {
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(5.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            ProfileIcon(icon, Modifier.size(32.dp))
            // minLines = 2 keeps a two-line title block even for short titles, so cards in a row
            // line up.
            Text(title, color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, lineHeight = 16.sp, maxLines = 2, minLines = 2, overflow = TextOverflow.Ellipsis)
            Text(subtitle, color = profileLilac, fontSize = 9.sp, textAlign = TextAlign.Center, lineHeight = 13.sp, maxLines = 2)
        }
    }
}
