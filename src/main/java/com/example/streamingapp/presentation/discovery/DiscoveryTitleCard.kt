/*
 * Renders one recommendation as a poster card and builds the list of actions for that card's menu.
 * DiscoveryTitleCard shows the artwork, a title, the year and type, and, on full-size cards, a
 * short reason for the pick. It wraps its separate lambdas into one DiscoveryCardCallbacks object
 * and passes that to the menu together with the item's interaction flags. The menu's open state is
 * kept per content key, and the whole card animates in and out with the visible flag.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.streamingapp.domain.discovery.ContentType
import com.example.streamingapp.domain.discovery.DiscoveryInteractionState
import com.example.streamingapp.domain.discovery.DiscoveryItem
import com.example.streamingapp.presentation.components.MoviePosterAction
import com.example.streamingapp.presentation.components.MoviePosterArtwork
import com.example.streamingapp.presentation.components.MoviePosterMetadataRow
import com.example.streamingapp.presentation.components.catalogTitleLabel

fun discoveryPosterActions(
    interaction: DiscoveryInteractionState,
    callbacks: DiscoveryCardCallbacks
): List<MoviePosterAction> =
    listOf(
        MoviePosterAction("جزئیات", callbacks.onOpen),
        MoviePosterAction("چرا این پیشنهاد؟", callbacks.onWhy),
        MoviePosterAction(
            if (interaction.liked) "حذف پسندیدن" else "پسندیدن",
            callbacks.onLike
        ),
        MoviePosterAction(
            if (interaction.disliked) "حذف نپسندیدن" else "نپسندیدن",
            callbacks.onDislike
        ),
        MoviePosterAction(
            if (interaction.saved) "حذف ذخیره" else "ذخیره",
            callbacks.onSave
        ),
        MoviePosterAction(
            if (interaction.seen) {
                "دیده\u200cشده"
            } else {
                "علامت\u200cگذاری به\u200cعنوان دیده\u200cشده"
            },
            callbacks.onSeen
        )
    )

/**
 * Every lambda is passed through unchanged; the card keeps no interaction state of its own besides
 * whether the menu is open.
 */
@Composable
internal fun DiscoveryTitleCard(
    item: DiscoveryItem,
    interaction: DiscoveryInteractionState,
    visible: Boolean,
    onOpenDetails: () -> Unit,
    onLike: () -> Unit,
    onDislike: () -> Unit,
    onSave: () -> Unit,
    onSeen: () -> Unit,
    onWhy: () -> Unit,
    onImpression: () -> Unit,
    modifier: Modifier = Modifier,
    compact: Boolean = false
) {
    val key = item.content.contentKey
    // Keying remember on contentKey resets the menu to closed when this slot is reused for a
    // different title, so a menu left open does not carry over to the next item.
    val menuExpanded = remember(key) { mutableStateOf(false) }
    // Card width follows the font scale, limited to 1.0..1.6.
    val fontScale = LocalDensity.current.fontScale.coerceIn(1f, 1.6f)
    // Rebuilt on every recomposition from the current lambdas. The menu therefore always calls the
    // latest handlers.
    val callbacks =
        DiscoveryCardCallbacks(
            onOpenDetails,
            onWhy,
            onLike,
            onDislike,
            onSave,
            onSeen,
            onImpression
        )
    // On hide, the card fades and also shrinks its height, so the cards around it close the gap
    // instead of leaving a blank space.
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(),
        exit = fadeOut() + shrinkVertically()
    ) {
        // The caller's modifier comes first and the width is applied after it. The test tag
        // carries the same content key that keys the menu state.
        Column(
            modifier =
                modifier
                    .width(
                        (if (compact) 104.dp else 144.dp) *
                            fontScale
                    )
                    .trackDiscoveryImpression(item, onImpression)
                    .testTag("discovery-card-${item.content.contentKey}"),
            verticalArrangement = Arrangement.spacedBy(5.dp)
        ) {
            // The artwork and the title both open details, so a tap on either does the same thing.
            // The menu is drawn inside the artwork's content slot.
            MoviePosterArtwork(
                item.content.analysisTitleUid,
                item.title,
                item.posterUrl,
                Modifier.clickable(onClick = onOpenDetails),
                item.imageKey,
                compact
            ) {
                DiscoveryTitleCardArtwork(
                    item,
                    compact,
                    menuExpanded,
                    interaction,
                    callbacks
                )
            }
            Text(
                catalogTitleLabel(
                    item.content.publicContentUid,
                    item.title
                ),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                lineHeight = if (compact) 16.sp else 19.sp,
                fontSize = if (compact) 11.sp else 13.sp,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.clickable(onClick = onOpenDetails)
            )
            Row(
                horizontalArrangement =
                    Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top
            ) {
                MoviePosterMetadataRow(
                    item.releaseYear,
                    null,
                    compact
                )
                // Only ContentType.MOVIE gets the first label; every other content type falls
                // through to the second.
                Text(
                    text =
                        if (
                            item.content.contentType ==
                            ContentType.MOVIE
                        ) {
                            "فیلم"
                        } else {
                            "سریال"
                        },
                    fontSize = 10.sp,
                    color =
                        MaterialTheme.colorScheme
                            .onSurfaceVariant
                )
            }
            // Compact cards skip the description entirely. On full cards, nothing is drawn when
            // cardDescription returns null.
            if (!compact) {
                RecommendationInsightMapper.map(
                    item.presentationEvidence()
                ).cardDescription()?.let { description ->
                    Text(
                        stringResource(description.resourceId),
                        color =
                            MaterialTheme.colorScheme
                                .onSurfaceVariant,
                        fontSize = 11.sp,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        lineHeight = 17.sp
                    )
                }
            }
        }
    }
}
