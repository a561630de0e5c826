/*
 * Defines a shared note-card palette and a private composable that draws one note as a dark
 * rounded card: an icon-and-title header row above muted body text. The accent flag switches the
 * title to the smaller purple style and, unless a padding is passed, removes the card's horizontal
 * inset.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * These colors are internal, so other files in the module can use the same palette; the border
 * draws this line color at 70% alpha.
 */
internal val NoteLine = Color(0xFF293147)
internal val NoteMuted = Color(0xFFADB6D6)
internal val NotePurple = Color(0xFFB468FF)

// Bordered, titled note card; nothing is drawn when the body is null or blank.
@Composable
private fun NoteSection(
    title: String,
    icon: ImageVector,
    body: String?,
    modifier: Modifier = Modifier,
    accent: Boolean = false,
    horizontalPadding: Dp = if (accent) 0.dp else 10.dp
) {
    // A whitespace-only body such as " " also draws nothing, and after this check `body` is a
    // non-null String for the Text below.
    if (body.isNullOrBlank()) return
    // The padding comes before the Surface's own background and border, so it acts as an outer
    // margin: the card spans the full width minus `horizontalPadding` on each side.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = horizontalPadding, vertical = 5.dp),
        shape = RoundedCornerShape(12.dp),
        color = Color(0xFF101623),
        border = BorderStroke(1.dp, NoteLine.copy(alpha = .7f))
    ) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // The icon has no content description because it is decorative and the title text
                // carries the meaning.
                Icon(
                    icon,
                    contentDescription = null,
                    tint = NotePurple,
                    modifier = Modifier.size(19.dp)
                )
                Text(
                    title,
                    color = if (accent) NotePurple else Color.White,
                    fontWeight = FontWeight.Bold,
                    fontSize = if (accent) 12.sp else 15.sp
                )
            }
            // A 21sp line height on 12sp text spreads out multi-line bodies.
            Text(body, color = NoteMuted, fontSize = 12.sp, lineHeight = 21.sp)
        }
    }
}
