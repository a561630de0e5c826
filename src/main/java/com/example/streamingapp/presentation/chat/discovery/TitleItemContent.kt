/*
 * Draws one watched-title cell for a lazy list. It reads the title at the given index from the
 * list captured at construction and forwards clicks on the whole cell to the supplied callback.
 * The list and callback are fixed when the object is built, so every index the lazy list passes in
 * must refer to that same list.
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.social.SocialWatchedTitle
import com.example.streamingapp.presentation.components.MovieBoxImage

/** Poster and title of one watched title in the profile sheet; opens the title on click. */
class TitleItemContent(
    private val profileWatchedTitles: List<SocialWatchedTitle>,
    private val onOpenTitle: (SocialWatchedTitle) -> Unit
) {

    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // The title is read once here, so the click lambda captures this exact object instead of
        // looking up the index again later.
        val title = profileWatchedTitles[index]
        // Clicking anywhere in the fixed 80 dp column calls onOpenTitle with the captured title.
        Column(
            modifier = Modifier
                .width(80.dp)
                .clickable { onOpenTitle(title) }
        ) {
            // The poster is 80 by 120 dp and clipped to 10 dp rounded corners, matching the column
            // width.
            MovieBoxImage(
                title.titlePublicUid,
                null,
                Modifier
                    .width(80.dp)
                    .height(120.dp)
                    .clip(RoundedCornerShape(10.dp)),
                remoteUrl = title.posterUrl
            )
            // A long title is cut to one line with an ellipsis, so each caption takes exactly one
            // line.
            Text(
                text = title.title,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}
