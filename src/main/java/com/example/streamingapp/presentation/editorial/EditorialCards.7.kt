/*
 * Builds a fixed-width preview card for one editorial item. It puts the artwork in a full-width
 * frame, and adds a bold title under it only for short-form items. The caller's width and callback
 * both go straight to EditorialCard.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material3.Text
import com.example.streamingapp.data.editorial.EditorialContent

@Composable
private fun EditorialPreviewCard(content: EditorialContent, f: Dp, function: () -> Unit) {
    // Parameter f sets the whole card's width, and the artwork frame fills that same width.
    EditorialCard(Modifier.width(f), function) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Shorts get a taller artwork frame plus a title below it
            ReferenceArtworkFrame(
                Modifier
                    .fillMaxWidth()
                    .height(if (content.kind == "SHORT") 154.dp else 145.dp)
            ) { editorialPreviewArtwork(content) }
            // This is an exact, case-sensitive match, so a kind of "short" gets the 145dp frame
            // and no title.
            if (content.kind == "SHORT") {
                // An 8dp inset on every side keeps the title off the frame and the card edges.
                Column(Modifier.padding(8.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    // Two lines at 18sp line height caps the title block at 36sp plus 16dp of
                    // padding, so short cards stay bounded in height.
                    Text(
                        content.title,
                        fontSize = 12.sp,
                        lineHeight = 18.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }
}
