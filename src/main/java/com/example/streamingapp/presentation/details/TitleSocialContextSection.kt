/*
 * Rows of the title pages: a poster row with a load-more end (similar titles, the title's
 * playlists and watchers) and the title's social context built from it.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.example.streamingapp.domain.model.social.TitleSocialContext

/** A row of posters with titles under them, ending in a load-more button while more exist. */
@Composable
internal fun SimilarTitlesRow(
    title: String,
    items: List<Triple<String, String, String>>,
    onClick: (String) -> Unit,
    hasMore: Boolean,
    onLoadMore: () -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Text(title, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(horizontal = 16.dp))
        Spacer(Modifier.height(8.dp))
        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Each Triple is id, name and image URL. The id is both the lazy key and the value
            // passed to onClick, so ids must be unique within one row, or LazyRow rejects the
            // repeated key.
            items(items, key = { it.first }) { (id, name, poster) ->
                Column(Modifier.width(112.dp).clickable { onClick(id) }) {
                    // A blank poster string becomes a null model, so the surfaceVariant background
                    // shows as the placeholder and no request is made for an empty URL.
                    AsyncImage(
                        model = poster.ifBlank { null },
                        contentDescription = name,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.width(112.dp).height(164.dp).clip(RoundedCornerShape(10.dp))
                            .background(MaterialTheme.colorScheme.surfaceVariant),
                    )
                    // Names are capped at two lines with an ellipsis, so all columns in the row
                    // stay close in height.
                    Text(name, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
                }
            }
            // The load-more entry uses the fixed key "more", so while hasMore is true no item id
            // may also be "more".
            if (hasMore) {
                item(key = "more") { TextButton(onClick = onLoadMore) { Text("بیشتر") } }
            }
        }
    }
}

/** Watchers, playlists and groups around this title; each part shows only when it has entries. */
@Composable
internal fun TitleSocialContextSection(
    context: TitleSocialContext,
    onMemberClick: ((String) -> Unit)?,
    onCollectionClick: ((String) -> Unit)?,
) {
    // Each part is drawn only when its preview has entries, and a context with all three previews
    // empty draws nothing.
    if (context.playlists.preview.isNotEmpty()) {
        // Playlists reuse the poster row with playlistUid as the key and click id. A null banner
        // becomes an empty string, which the row turns into a null model. With hasMore false, no
        // load-more button appears.
        SimilarTitlesRow(
            title = "پلی‌لیست‌های کاربران",
            items = context.playlists.preview.map { Triple(it.playlistUid, it.title, it.bannerUrl.orEmpty()) },
            onClick = { onCollectionClick?.invoke(it) },
            hasMore = false,
            onLoadMore = {},
        )
    }
    if (context.watchers.preview.isNotEmpty()) {
        // Watchers use userUid and avatarUrl. When onMemberClick is null, the safe call makes a
        // tap do nothing; playlists behave the same way with onCollectionClick.
        SimilarTitlesRow(
            title = "تماشاگران این عنوان",
            items = context.watchers.preview.map { Triple(it.userUid, it.displayName, it.avatarUrl) },
            onClick = { onMemberClick?.invoke(it) },
            hasMore = false,
            onLoadMore = {},
        )
    }
    if (context.groups.preview.isNotEmpty()) {
        // Groups have no poster row. Only their names are stacked here, and they take no taps.
        Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("گروه‌های تماشا", style = MaterialTheme.typography.titleMedium)
            context.groups.preview.forEach { group -> Text(group.name, style = MaterialTheme.typography.bodyMedium) }
        }
    }
}
