/*
 * Builds the movies and series shown in an editorial reel and draws them, plus linked playlists,
 * as one horizontal row of clickable items. editorialReelTitles merges the primary destination
 * with the catalog. The carousel uses precomputed slide tags instead when given, adds playlists as
 * PLAYLIST-typed items, and sends each click to onPlaylist or onTitle by that type.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.EditorialDestination
import com.example.streamingapp.data.editorial.EditorialSlideTags
import com.example.streamingapp.data.editorial.EditorialTitle

/**
 * عنوان‌های نوار ریل: اول فیلم/سریالِ مقصد اصلی (primary)، بعد فیلم‌ها و
 * سریال‌های کاتالوگ — همه بدون تکرار بر اساس uid. اگر عنوان اصلی در کاتالوگ
 * باشد و پوستر نداشته باشد، پوستر مقصد اصلی برایش گذاشته می‌شود.
 */
fun editorialReelTitles(content: EditorialContent): List<EditorialTitle> {
    // Entries with a blank uid or a type other than MOVIE or SERIES are dropped, so the catalog
    // never yields playlists.
    val catalog = content.catalogTitles.filter {
        it.uid.isNotBlank() && it.type in setOf("MOVIE", "SERIES")
    }
    // A catalog match is reused, keeping its own poster unless it is null or blank. For example, a
    // catalog poster of "" is replaced by the destination's poster. With no match, a title is
    // built, using a generic label when the title is null.
    val primary = content.primaryDestination
        ?.takeIf { it.uid.isNotBlank() && it.type in setOf("MOVIE", "SERIES") }
        ?.let { p ->
            catalog.find { it.uid == p.uid }
                ?.let { it.copy(posterUrl = it.posterUrl?.takeIf { url -> url.isNotBlank() } ?: p.posterUrl) }
                ?: EditorialTitle(
                    uid = p.uid, type = p.type,
                    title = p.title
                        ?: if (p.type == "SERIES") "سریال مرتبط" else "فیلم مرتبط",
                    posterUrl = p.posterUrl)
        }
    // Primary comes first, so distinctBy keeps it and drops any later catalog entry with the same
    // uid.
    return (listOfNotNull(primary) + catalog).distinctBy { it.uid }
}

/**
 * نوار افقی عنوان‌ها و پلی‌لیست‌های ریل؛ اگر چیزی برای نمایش نباشد
 * هیچ چیزی رسم نمی‌شود.
 */
@Composable
fun EditorialReelTitleCarousel(
    content: EditorialContent,
    onTitle: (String) -> Unit,
    modifier: Modifier = Modifier,
    onPlaylist: (String) -> Unit = {},
    tags: EditorialSlideTags? = null,
) {
    // Each tags list overrides its computed counterpart on its own, and null tags falls back for
    // both.
    val titles = tags?.titles ?: editorialReelTitles(content)
    val linked = tags?.playlists ?: content.linkedPlaylists
    // The PLAYLIST type set here is the only thing the click handler checks.
    val playlists = linked.map { p ->
        EditorialTitle(uid = p.uid, type = "PLAYLIST", title = p.title ?: "پلی‌لیست",
            posterUrl = p.posterUrl)
    }
    val items = titles + playlists
    // With no titles and no playlists, nothing is emitted, not even an empty row.
    if (items.isEmpty()) return
    LazyRow(
        modifier = modifier
            .fillMaxWidth()
            .semantics { contentDescription = "فیلم‌ها و سریال‌های این ریلز" },
        contentPadding = PaddingValues(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Item type and uid together serve as keys, which LazyRow requires to be unique within the row.
        items(items.size, key = { "${items[it].type}:${items[it].uid}" }) { i ->
            val t = items[i]
            Box(
                modifier = Modifier
                    .semantics { contentDescription = "بازکردن ${t.title}" }
                    .clickable {
                        if (t.type == "PLAYLIST") onPlaylist(t.uid) else onTitle(t.uid)
                    },
            )
        }
    }
}
