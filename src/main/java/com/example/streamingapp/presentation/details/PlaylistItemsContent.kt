/*
 * Renders one playlist entry inside a lazy list, picking the entry by index from items. It builds
 * a 134dp-wide column with a 196dp-tall DetailPoster, a bold title of at most two lines, and a
 * PlaylistNoteLink. A tap anywhere on the column passes the entry's titleUid to onTitle. The note
 * link is handed onNote, which takes the whole interaction rather than only its id.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.social.SocialTitleInteraction
import com.example.streamingapp.presentation.components.catalogTitleLabel

class PlaylistItemsContent(
    private val items: List<SocialTitleInteraction>,
    private val onTitle: (String) -> Unit,
    private val onNote: (SocialTitleInteraction) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // Callers must pass an index below items.size, or this lookup throws.
        val interaction = items[index]
        Column(
            modifier = Modifier
                .width(134.dp)
                .clickable { onTitle(interaction.titleUid) },
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            DetailPoster(
                interaction,
                Modifier
                    .fillMaxWidth()
                    .height(196.dp),
            )
            // The label is built from both titleUid and title, not from title alone.
            Text(
                text = catalogTitleLabel(interaction.titleUid, interaction.title),
                fontWeight = FontWeight.Bold,
                maxLines = 2,
            )
            PlaylistNoteLink(interaction, onNote)
        }
    }
}
