/*
 * Renders the author strip and the artwork of a social-style editorial card from one
 * EditorialContent. SocialAuthor puts an avatar beside a column holding the name, an optional
 * handle and the relative age, and its compact flag shrinks sizes and drops the handle.
 * SocialCardArtwork filters the content's catalog covers, then either shows a single image or
 * pages through the covers with AutoAdvancingPlaylistPager, drawing each page with MovieBoxImage.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.EditorialMedia
import com.example.streamingapp.presentation.components.MovieBoxImage

/**
 * With compact set, the avatar shrinks from 38 to 22 dp, the name and age text get smaller, and
 * the username line is hidden.
 */
@Composable
fun SocialAuthor(
    content: EditorialContent,
    compact: Boolean = false
) {
    // The author row is always laid out left to right.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(7.dp)
        ) {
            EditorialAuthorAvatar(
                content = content,
                modifier = Modifier.size(if (compact) 22.dp else 38.dp)
            )
            // The weight lets the text column take only the width left after the avatar, so a long
            // one-line name is cut with an ellipsis.
            Column(Modifier.weight(1f)) {
                // The elvis chain takes the first non-null of the social author, post author and
                // source author, and uses the fixed label only when all three are null.
                val name = content.social?.authorName
                    ?: content.post?.authorName
                    ?: content.source?.author
                    ?: "ABSOLUTE CINEMA"
                Text(
                    name,
                    fontSize = if (compact) 10.sp else 12.sp,
                    lineHeight = if (compact) 14.sp else 18.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // The handle is shown only in full size and only when it is non-blank, prefixed
                // with @.
                if (!compact) content.social?.authorUsername?.takeIf { it.isNotBlank() }?.let {
                    Text(
                        "@$it",
                        fontSize = 10.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // The age line is skipped entirely when the helper returns an empty string.
                val relativeAge = editorialRelativeAge(content.publishedAt)
                if (relativeAge.isNotEmpty()) {
                    Text(
                        relativeAge,
                        fontSize = if (compact) 9.sp else 10.sp,
                        lineHeight = 13.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        }
    }
}

/**
 * The caller's modifier goes to whichever branch renders, so the caller decides the artwork's
 * size.
 */
@Composable private fun SocialCardArtwork(
    content: EditorialContent,
    media: EditorialMedia?,
    modifier: Modifier
) {
    // The filter keeps only image MIME types with a non-blank URL and the first asset of each uid,
    // capped at 20. For example, 25 valid covers with 3 repeated uids leave 22, trimmed to 20.
    val catalogCovers = content.catalogCoverAssets
        .orEmpty()
        .filter { it.mime.startsWith("image/") && it.url.isNotBlank() }
        .distinctBy { it.uid }
        .take(20)
    // Without catalog covers, show the media poster or the content cover instead.
    if (catalogCovers.isEmpty()) {
        // Because the key includes the revision, a new revision of the same content gets a new
        // key.
        MovieBoxImage(
            localVideoStableKey = "social-${content.uid}-${content.revision}",
            imageStableKey = content.title,
            imageUrl = media?.posterUrl ?: content.coverUrl,
            modifier = modifier
        )
    } else {
        Box(modifier, contentAlignment = Alignment.TopStart) {
            // The pager items are built from catalogCovers in the same order, so each page index
            // also indexes catalogCovers for its URL.
            AutoAdvancingPlaylistPager(
                items = catalogCovers.map { it.uid },
                contentKey = "social-catalog-cover-${content.uid}",
                invariantKey = content.revision.toString(),
                playbackContext = "\u06a9\u0627\u0648\u0631",
                autoAdvance = false
            ) { page ->
                MovieBoxImage(
                    localVideoStableKey = catalogCovers[page].uid,
                    imageStableKey = content.title,
                    imageUrl = catalogCovers[page].url,
                    modifier = Modifier.fillMaxSize()
                )
            }
        }
    }
}
