/*
 * Draws one watcher tile for a lazy list as a 78 dp column: the current title's poster, then the
 * title name, then the watcher's display name. Tapping the tile sends the session uid to
 * onRequest, and tapping the name sends the user uid to onProfile.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.streamingapp.domain.model.social.OnlineWatcher
import com.example.streamingapp.presentation.components.MovieBoxImage

internal class WatchPaneItemContent(
    private val items: List<OnlineWatcher>,
    private val onRequest: (String) -> Unit,
    private val onProfile: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index comes from the lazy list and must be within items, or this throws.
        val watcher = items[index]
        Column(
            modifier = Modifier
                .width(78.dp)
                .clickable {
                    // The tile sends the session uid, which differs from the user uid that a tap
                    // on the name sends.
                    onRequest(watcher.sessionPublicUid)
                },
        ) {
            MovieBoxImage(
                watcher.currentTitle.publicUid,
                null,
                Modifier
                    .fillMaxWidth()
                    .height(94.dp)
                    .clip(RoundedCornerShape(10.dp)),
                remoteUrl = watcher.currentTitle.posterUrl,
            )
            // A single line with an ellipsis keeps long titles from making the fixed-width tile
            // taller.
            Text(
                text = watcher.currentTitle.title,
                color = Color.White,
                fontSize = 9.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // This clickable sits inside the column's clickable, so a tap on the name goes to
            // onProfile and not to onRequest.
            Text(
                text = watcher.displayName,
                color = Color(0xFFA78BFA),
                fontSize = 9.sp,
                maxLines = 1,
                modifier = Modifier.clickable { onProfile(watcher.publicUserUid) },
            )
        }
    }
}
