/*
 * Draws one clickable poster card for a horizontal lazy list: items[index] supplies the poster
 * image and a single-line caption, and a tap reports the title's publicUid through onOpenTitle.
 * The column and the image share one width, so the caption ellipsizes at the poster's edge.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.social.DiscoveryTitle
import com.example.streamingapp.presentation.components.MovieBoxImage

@Composable
fun LazyItemScope.ProfileEvidenceTitleItem(
    items: List<DiscoveryTitle>,
    index: Int,
    onOpenTitle: (String) -> Unit,
) {
    val title: DiscoveryTitle = items[index]
    // Used for both the column width and the image width; with a value of 80 the poster measures
    // 80 by 120 dp.
    val posterWidth = 80
    Column(
        modifier = Modifier
            .width(posterWidth.dp)
            .clickable(
                role = Role.Button,
                onClick = { onOpenTitle(title.publicUid) },
            ),
    ) {
        // The content description is a fixed prefix followed by the title text, and contentId
        // reuses publicUid.
        MovieBoxImage(
            stableKey = title.publicUid,
            title = "\u067e\u0648\u0633\u062a\u0631 ${title.title}",
            modifier = Modifier
                .width(posterWidth.dp)
                .height(120.dp)
                .clip(RoundedCornerShape(10.dp)),
            remoteUrl = title.posterUrl,
        )
        // Long titles are cut to one line with an ellipsis so that every card keeps the same
        // height.
        Text(
            text = title.title,
            style = MaterialTheme.typography.labelSmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
