/*
 * Renders one cell of a lazy list of watched titles, picked by position from the held list: a 72
 * dp wide column with a rounded poster above a one-line title. Tapping the cell passes the title's
 * public uid to the supplied callback, so the caller decides what opening a title means.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.social.SocialWatchedTitle
import com.example.streamingapp.presentation.components.MovieBoxImage

class ProfileCollectionTitleItem(
    private val items: List<SocialWatchedTitle>,
    private val onOpenTitle: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The lazy list must pass an index in 0 until items.size, or this lookup throws.
        val item = items[index]
        Column(
            modifier = androidx.compose.ui.Modifier
                .width(72.dp)
                .clickable { onOpenTitle(item.titlePublicUid) },
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The 64 dp poster sits centred in the 72 dp column, leaving 4 dp on each side, and
            // its description embeds the title.
            MovieBoxImage(
                stableKey = item.titlePublicUid,
                title = "پوستر ${item.title}",
                modifier = androidx.compose.ui.Modifier
                    .width(64.dp)
                    .height(92.dp)
                    .clip(RoundedCornerShape(9.dp)),
                remoteUrl = item.posterUrl
            )
            // Long titles are cut to one line with an ellipsis, so every cell keeps the same
            // height.
            Text(
                text = item.title,
                style = MaterialTheme.typography.labelSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
