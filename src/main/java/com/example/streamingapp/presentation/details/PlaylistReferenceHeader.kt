/*
 * Renders three pieces of the playlist details screen from one SocialPlaylistDetail: a header with
 * a backdrop and a fanned stack of posters, a rating-distribution card, and a comment composer.
 * The header merges poster URLs from three sources, draws the first one large and centred, and
 * places up to four more at fixed offsets to either side. The composer keeps the draft text and a
 * sending flag as its own state. It hands both to PlaylistCommentRowContent,
 * which reports sends and ratings back through the onSend and onRate callbacks.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex

import com.example.streamingapp.R
import com.example.streamingapp.domain.model.social.SocialPlaylistDetail
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.theme.toPersianDigits

@Composable
internal fun PlaylistReferenceHeader(playlist: SocialPlaylistDetail) {
    // Up to five distinct, non-blank posters gathered from all poster sources
    val posters = (
        playlist.cardPosters.map { it.titleUid to it.posterUrl } +
            playlist.posterPreviews.map { it.titleUid to it.posterUrl } +
            playlist.items.map { it.titleUid to it.posterUrl.orEmpty() }
        ).filter { it.second.isNotBlank() }.distinctBy { it.first }.take(5)
    // Modifier.offset mirrors x in RTL, so forcing LTR keeps index 1 on the left and index 2 on
    // the right in every locale.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
    Box(Modifier.fillMaxWidth()) {
        // When bannerUrl is null the backdrop falls back to the first merged poster, and it
        // receives null only if no poster survived the filter.
        MovieBoxImage(
            "playlist-reference-backdrop-${playlist.playlistUid}",
            null,
            Modifier.matchParentSize(),
            null,
            playlist.bannerUrl ?: posters.firstOrNull()?.second
        )
        // One base colour with rising alpha, ending fully opaque at the bottom, so the title and
        // description stay readable over any backdrop.
        Box(
            Modifier.matchParentSize().background(
                Brush.verticalGradient(
                    listOf(
                        Color(0x70080B14),
                        Color(0xE0080B14),
                        Color(0xFF080B14)
                    )
                )
            )
        )
        Column(
            Modifier.fillMaxWidth().padding(top = 86.dp, bottom = 10.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(Modifier.fillMaxWidth().height(220.dp), contentAlignment = Alignment.Center) {
                // Fanned stack: the first poster is centered and on top, the rest alternate left and right
                posters.forEachIndexed { index, (uid, imageUrl) ->
                    val featured = index == 0
                    // Odd indices go left and even indices go right, with the outer pair further
                    // out; else never runs because the list is capped at five.
                    val xOffset = when (index) {
                        0 -> 0.dp
                        1 -> (-90).dp
                        2 -> 90.dp
                        3 -> (-140).dp
                        4 -> 140.dp
                        else -> 0.dp
                    }
                    // zIndex 5 - index puts index 0 on top (5) and index 4 underneath (1). The
                    // featured card is raised 8dp while the others drop 8dp. Sizes step down from
                    // 146x194 for the featured card, to 106x158 for indices 1–2, to 80x134 for
                    // indices 3–4.
                    Box(
                        Modifier
                            .offset(xOffset, if (featured) (-8).dp else 8.dp)
                            .zIndex((5 - index).toFloat())
                            .size(width = if (featured) 146.dp else if (index < 3) 106.dp else 80.dp, height = if (featured) 194.dp else if (index < 3) 158.dp else 134.dp)
                            .clip(RoundedCornerShape(14.dp))
                            .then(if (featured) Modifier.border(1.dp, Color(0xFFFFC85C), RoundedCornerShape(14.dp)) else Modifier)
                    ) {
                        // distinctBy on titleUid keeps this key unique within one playlist's
                        // stack.
                        MovieBoxImage("playlist-stack-${playlist.playlistUid}-$uid", null, Modifier.fillMaxSize(), null, imageUrl)
                        if (featured) {
                            // The label sits only on the featured card, inset 8dp from its
                            // bottom-start corner.
                            Surface(
                                Modifier.align(Alignment.BottomStart).padding(8.dp),
                                shape = RoundedCornerShape(8.dp),
                                color = Color(0xDE121827)
                            ) {
                                PlaylistReferenceHeaderLabel(playlist)
                            }
                        }
                    }
                }
            }
            Text(
                playlist.title,
                modifier = Modifier.padding(horizontal = 20.dp),
                fontSize = 24.sp,
                fontWeight = FontWeight.Black,
                lineHeight = 32.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 3
            )
            // Null, empty and whitespace-only descriptions all render nothing.
            playlist.description?.takeIf { it.isNotBlank() }?.let { description ->
                Text(
                    description,
                    Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 14.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
    }
}

@Composable
internal fun PlaylistRatingDistribution(playlist: SocialPlaylistDetail) {
    // Forcing LTR keeps the bar layout left-to-right regardless of the app's language direction.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Surface(
            Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            color = Color(0xFF0D1320),
            border = BorderStroke(0.5.dp, Color(0xFF33304C))
        ) {
            PlaylistRatingDistributionBars(playlist)
        }
    }
}

@Composable
internal fun PlaylistCommentComposer(
    playlist: SocialPlaylistDetail,
    error: String?,
    onRate: (Int) -> Unit,
    onSend: (String, (Boolean) -> Unit) -> Unit
) {
    // Keying on playlistUid keeps the draft across configuration changes but starts a fresh empty
    // draft when a different playlist is shown; sending uses plain remember, so it returns to
    // false after recreation.
    val body = rememberSaveable(playlist.playlistUid) { mutableStateOf("") }
    val sending = remember { mutableStateOf(false) }
    Surface(
        Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = Color(0xFF101725),
        border = BorderStroke(0.5.dp, Color(0xFF252C3C))
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Only an explicit false hides the field; null counts as enabled, and the actions row
            // below still shows either way.
            if (playlist.commentsEnabled != false) {
                OutlinedTextField(
                    value = body.value,
                    onValueChange = { body.value = it.take(2000) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !sending.value,
                    placeholder = { Text(stringResource(R.string.stellio_add_comment)) },
                    minLines = 1,
                    maxLines = 4,
                    shape = RoundedCornerShape(14.dp)
                )
            }
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                // The actions row owns the send flow: it reads and clears the draft and raises
                // sending (which disables the field while true).
                PlaylistCommentRowContent(playlist, body, onRate, sending, onSend)()
            }
            // The error comes from the caller and is drawn beneath the actions whenever it is
            // non-null.
            error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
        }
    }
}

/** The featured poster's label: how many titles the playlist holds. */
@Composable
private fun PlaylistReferenceHeaderLabel(playlist: SocialPlaylistDetail) {
    Text(
        "${playlist.pagination.totalItems.toPersianDigits()} عنوان",
        Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        color = Color.White,
        style = MaterialTheme.typography.labelSmall
    )
}

/** The average and ratingCount, then one bar per star value (5 down to 1) sized by its share of ratingDistribution. */
@Composable
private fun PlaylistRatingDistributionBars(playlist: SocialPlaylistDetail) {
    val most = playlist.ratingDistribution.values.maxOrNull()?.coerceAtLeast(1) ?: 1
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(
            "${"%.1f".format(java.util.Locale.ROOT, playlist.averageRating).toPersianDigits()} · ${playlist.ratingCount.toPersianDigits()} رأی",
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
        (5 downTo 1).forEach { star ->
            val count = playlist.ratingDistribution[star.toString()] ?: 0
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(star.toPersianDigits(), Modifier.width(18.dp), color = Color(0xFFFFB62B))
                Box(Modifier.weight(1f).height(6.dp).clip(RoundedCornerShape(3.dp)).background(Color(0xFF252C3C))) {
                    Box(Modifier.fillMaxWidth(count / most.toFloat()).height(6.dp).background(Color(0xFFFFB62B)))
                }
                Text(count.toPersianDigits(), Modifier.width(32.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.End)
            }
        }
    }
}
