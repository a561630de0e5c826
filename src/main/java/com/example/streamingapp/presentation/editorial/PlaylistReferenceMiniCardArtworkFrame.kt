/*
 * Draws the full-bleed face of a playlist mini card inside a Box. The playlist artwork fills the
 * box and a shade covers it. A bottom-start column shows the title and item count, and an arrow at
 * the bottom end calls onOpen. Box children stack in call order, so the text and arrow draw over
 * both layers.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.streamingapp.data.editorial.EditorialContent

@Composable
internal fun BoxScope.PlaylistReferenceMiniCardArtwork(
    content: EditorialContent,
    onOpen: () -> Unit,
) {
    EditorialPlaylistArtwork(content = content, modifier = Modifier.fillMaxSize())
    EditorialShade(modifier = Modifier.fillMaxSize())
    // The extra 40 dp of end padding, beyond the 12 dp, keeps the column out of the bottom-end
    // corner where the arrow sits.
    Column(
        modifier = Modifier.align(Alignment.BottomStart).padding(12.dp).padding(end = 40.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            content.title,
            fontWeight = FontWeight.Bold,
            fontSize = 14.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
        // A null playlist counts as 0, so the count label always renders.
        Text(
            "${content.playlist?.totalItems ?: 0} عنوان",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 11.sp
        )
    }
    // Called last so the arrow draws above the shade and the text column.
    EditorialArrow(onOpen, "مشاهدهٔ پلی‌لیست", Modifier.align(Alignment.BottomEnd), false)
}
