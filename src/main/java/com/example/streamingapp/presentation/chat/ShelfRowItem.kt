/*
 * Renders a shelf of ChatMovie entries as one lazy-list item: a horizontal LazyRow of circular
 * posters with one-line titles, each tap passing that entry's contentPublicUid to onSelect. When
 * the shelf is empty, a fixed placeholder message is shown instead, its wording chosen by the
 * caller-owned watched state.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.chat.ChatMovie
import com.example.streamingapp.presentation.components.MovieBoxImage

/**
 * The caller owns watched and this item only reads it, so it must be the same MutableState the
 * caller writes for the placeholder to follow changes.
 */
class ShelfRowItem(
    private val shelf: List<ChatMovie>,
    private val onSelect: (String) -> Unit,
    private val watched: MutableState<Boolean>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Keys join contentType and contentPublicUid, so one uid under two types stays
            // distinct; two entries equal in both would give duplicate keys, which LazyRow
            // rejects.
            items(
                items = shelf,
                key = { it.contentType + it.contentPublicUid },
            ) { movie ->
                Column(
                    modifier = Modifier
                        .width(59.dp)
                        .clickable { onSelect(movie.contentPublicUid) },
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The ring test uses ==, so any entry equal to the first element also gets the
                    // 2dp ring; every other entry gets a zero-width border.
                    MovieBoxImage(
                        movie.contentPublicUid,
                        movie.title,
                        modifier = Modifier
                            .size(59.dp)
                            .clip(CircleShape)
                            // The first title on the shelf gets a highlighted ring.
                            .border(
                                width = if (movie == shelf.firstOrNull()) 2.dp else 0.dp,
                                color = attachmentPurple,
                                shape = CircleShape,
                            ),
                        remoteUrl = movie.posterUrl,
                    )
                    // One line with an ellipsis keeps long titles within the 59dp column.
                    Text(
                        text = movie.title,
                        modifier = Modifier.padding(top = 5.dp),
                        style = MaterialTheme.typography.labelSmall,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
            }
        }
        if (shelf.isEmpty()) {
            // Reading watched.value here subscribes this composition, so toggling it swaps between
            // the two fixed messages.
            Text(
                text = if (watched.value) {
                    "هنوز عنوانی تماشا نشده است"
                } else {
                    "عنوان\u200cهای این گفتگو اینجا قرار می\u200cگیرند"
                },
                modifier = Modifier.padding(vertical = 16.dp),
                color = attachmentMuted,
            )
        }
    }
}
