/*
 * Draws one title tile for a lazy list, chosen by index from items: a cropped poster with the
 * title's name below it. The column is 92 dp wide and the poster 82 dp, which leaves 5 dp on each
 * side. The column centres both children horizontally and stacks them from the top.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.social.DiscoveryTitle
import com.example.streamingapp.presentation.components.MovieBoxImage

private class WatchRequestTitleItem(
    private val items: List<DiscoveryTitle>,
) {
    @Composable
    operator fun invoke(columnScope: androidx.compose.foundation.lazy.LazyItemScope, index: Int) {
        // An index outside 0 until items.size throws, so the list's item count must match this
        // list.
        val title = items[index]
        Column(
            modifier = Modifier.width(92.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // MovieBoxImage receives publicUid, imageKey as the local path and posterUrl, and a
            // description that embeds the title for accessibility. Clipping after sizing rounds
            // the corners of the 82 by 118 dp box with a 12 dp radius. Crop fills that box
            // completely.
            MovieBoxImage(
                stableKey = title.publicUid,
                title = "پوستر ${title.title}",
                modifier = Modifier
                    .width(82.dp)
                    .height(118.dp)
                    .clip(RoundedCornerShape(12.dp)),
                localPath = title.imageKey,
                remoteUrl = title.posterUrl,
                scale = ContentScale.Crop,
            )
            // The name stays on one line and ends in an ellipsis, so a long title cannot grow the
            // tile's height beyond the poster plus one line of text.
            Text(
                title.title,
                style = MaterialTheme.typography.labelMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
