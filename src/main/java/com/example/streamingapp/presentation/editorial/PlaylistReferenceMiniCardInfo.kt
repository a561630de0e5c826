/*
 * Fills a Row with a small fixed-size poster followed by a text column for one playlist entry. The
 * column shows the catalog title label on a single line. Below it comes an optional note, taken
 * from visiblePreviewNote, of up to two lines.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.streamingapp.data.editorial.EditorialPlaylistItem
import com.example.streamingapp.data.editorial.EditorialTitle
import com.example.streamingapp.data.editorial.visiblePreviewNote
import com.example.streamingapp.presentation.components.catalogTitleLabel

@Composable
internal fun RowScope.PlaylistReferenceMiniCardInfo(
    title: EditorialTitle,
    item: EditorialPlaylistItem,
) {
    MiniPoster(title, modifier = Modifier.size(42.dp, 50.dp))
    // Weight 1 gives the column all row width left after the 42 dp poster, so long text ellipsizes
    // instead of pushing past the row.
    Column(
        modifier = Modifier.weight(1f),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            catalogTitleLabel(title.uid, title.title),
            fontWeight = FontWeight.Bold,
            fontSize = 12.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // When visiblePreviewNote returns null, no note Text is emitted and the column holds only
        // the title.
        visiblePreviewNote(item.note, item.spoiler)?.let {
            Text(
                it,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 11.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
