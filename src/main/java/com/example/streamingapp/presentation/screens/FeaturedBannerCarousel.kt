/*
 * Renders a horizontally scrolling row of featured title cards that snap into place, and reports a
 * tapped card's id through onOpenDetails. FeaturedBannerCarousel reads the width its parent grants
 * and derives card size, type scale and spacing from it. It hands those values to
 * FeaturedBannerCard, which stacks an image, a darkening gradient and a text column, and to Badge,
 * which draws each small label. An active index is derived from the scroll position; it drives
 * each card's scale emphasis and the wrap-around targets of the previous and next arrows shown on
 * wide screens.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.streamingapp.presentation.components.BackendAwareAsyncImage
import com.example.streamingapp.presentation.components.catalogTitleLabel
import com.example.streamingapp.presentation.performance.LocalMotionPolicy
import kotlin.math.abs
import kotlinx.coroutines.launch

/**
 * Every size decision is made inside BoxWithConstraints, so it follows the width the parent
 * actually grants. The scroll state, snap fling and coroutine scope are remembered outside that
 * block, so they survive re-measurement.
 */
@Composable
internal fun FeaturedBannerCarousel(
    items: List<FeaturedBannerItem>,
    onOpenDetails: (id: String) -> Unit,
    modifier: Modifier = Modifier
) {
    // An empty list draws nothing and returns before any state is remembered, so the arrows never
    // compute a target from a lastIndex of -1.
    if (items.isEmpty()) return

    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    val listState = rememberLazyListState()
    // The snap fling makes a swipe settle on an item boundary instead of stopping between cards.
    val fling = rememberSnapFlingBehavior(listState)
    val scope = rememberCoroutineScope()
    val motion = LocalMotionPolicy.current

    // Track the "active" item by scroll position: once the first visible item is scrolled
    // past 140px, the next one counts as active.
    val currentIndex by remember(items) {
        // derivedStateOf makes readers of currentIndex recompose only when the computed index
        // changes, not on every pixel of scroll. Example with 5 items: firstVisible 2 with offset
        // 150 gives 3, and offset 100 gives 2. firstVisible 4 with offset 200 stays 4 because of
        // the lastIndex cap.
        derivedStateOf {
            val firstVisible = listState.firstVisibleItemIndex
            val offset = listState.firstVisibleItemScrollOffset
            if (offset > 140) (firstVisible + 1).coerceAtMost(items.lastIndex) else firstVisible
        }
    }

    BoxWithConstraints(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        val maxW = maxWidth
        // Height comes from the screen configuration rather than the constraints, so card height
        // follows the device screen even when the parent is shorter.
        val maxH = LocalConfiguration.current.screenHeightDp.dp
        
        val isCompact = maxW < 360.dp
        // isMedium is also true for compact widths. Every when below therefore checks isCompact
        // first, which yields three tiers: under 360dp, 360 to 599dp, and 600dp and up.
        val isMedium = maxW < 600.dp

        // Responsive card size
        val isWide = maxW >= 700.dp
        // Example: a maxW of 400dp is neither compact nor wide, so the width is 400 × 0.86 =
        // 344dp. A maxW of 1200dp is wide, so 1200 × 0.82 = 984dp, which the next line caps at
        // 920dp.
        val desiredWidth = maxW * (if (isCompact) 0.90f else if (isWide) 0.82f else 0.86f)
        val cappedWidth = desiredWidth.coerceAtMost(920.dp)

        val fixedHeroWidth = when {
            isCompact -> 200.dp
            isMedium -> 240.dp
            else -> 300.dp
        }
        val heroWidth = fixedHeroWidth
        // Uses 38% of screen height, clamped to 180..320dp. An 800dp screen gives 304dp, and a
        // 400dp screen gives 152dp, which is raised to 180dp.
        val heroHeight = (maxH * 0.38f).coerceIn(180.dp, 320.dp)
        // Card height is the smaller of the tier width and the clamped height. For example, the
        // medium tier (240dp) on an 800dp screen gets 240dp. Card width comes separately from
        // cappedWidth.
        val cardSize = minOf(heroWidth, heroHeight)

        // Responsive typography and spacing
        val titleFontSize = when {
            isCompact -> 20.sp
            isMedium -> 22.sp
            else -> 26.sp
        }
        val descriptionFontSize = when {
            isCompact -> 12.sp
            isMedium -> 13.sp
            else -> 14.sp
        }
        val badgeFontSize = when {
            isCompact -> 10.sp
            isMedium -> 11.sp
            else -> 12.sp
        }
        // Line heights step with the same three tiers as the font sizes. All other attributes are
        // copied from the theme style.
        val titleStyle = MaterialTheme.typography.titleMedium.copy(fontSize = titleFontSize, lineHeight = if (isCompact) 22.sp else if (isMedium) 24.sp else 28.sp)
        val descriptionStyle = MaterialTheme.typography.bodySmall.copy(fontSize = descriptionFontSize, lineHeight = if (isCompact) 16.sp else if (isMedium) 18.sp else 19.sp)
        val badgeStyle = MaterialTheme.typography.labelSmall.copy(fontSize = badgeFontSize, lineHeight = if (isCompact) 12.sp else if (isMedium) 13.sp else 14.sp)
        val textPadding = 14.dp
        val textSpacing = 8.dp
        val carouselSpacing = 14.dp
        // Compact screens allow two description lines instead of three, so the bottom-anchored
        // text needs less height.
        val descriptionMaxLines = if (isCompact) 2 else 3

        // This box caps the row at 980dp and is centred by the outer BoxWithConstraints. The
        // arrows align to this box's edges, not the screen's.
        Box(modifier = Modifier.widthIn(max = 980.dp).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            // reverseLayout puts item 0 on the right in RTL, so index order and currentIndex mean
            // the same thing in both directions.
            LazyRow(
                state = listState,
                contentPadding = PaddingValues(horizontal = 16.dp),
                reverseLayout = isRtl,
                horizontalArrangement = Arrangement.spacedBy(carouselSpacing),
                flingBehavior = fling
            ) {
                // Item ids serve as keys, so they must be unique across the list. Scroll position
                // and per-item animation state follow an item by id when the list changes.
                itemsIndexed(items, key = { _, it -> it.id }) { index, item ->
                    val baseBg =
                        if (isSystemInDarkTheme()) MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.22f)
                        else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f)

                    val cardBg = baseBg

                    val scale = if (motion.enableSecondaryAnimations) {
                        // Slight emphasis for selected item (subtle, professional)
                        val dist = abs(index - currentIndex).coerceAtMost(1)
                        // dist is 0 for the active card and 1 for any other. The active card
                        // therefore animates to 1.03 and every other card to 0.99, over 240ms.
                        val targetScale = if (dist == 0) 1.03f else (if (dist == 1) 0.99f else 0.96f)
                        animateFloatAsState(
                            targetValue = targetScale,
                            animationSpec = tween(durationMillis = 240),
                            label = "carousel_scale"
                        ).value
                    } else {
                        // With secondary animations off, no animation state is created and every
                        // card draws at full size.
                        1f
                    }

                    // scale changes only drawing, not measured size. The 14dp spacing is computed
                    // from unscaled cards, so an enlarged active card can draw slightly into the
                    // gap. The backdrop shares the card's 24dp corners and is scaled with it.
                    Box(
                        modifier = Modifier
                            .scale(scale)
                            .background(cardBg, RoundedCornerShape(24.dp))
                    ) {
                        // Every card gets the same width and height. onClick passes only the item
                        // id upward.
                        FeaturedBannerCard(
                            item = item,
                            width = cappedWidth,
                            height = cardSize,
                            titleStyle = titleStyle,
                            descriptionStyle = descriptionStyle,
                            badgeStyle = badgeStyle,
                            textPadding = textPadding,
                            textSpacing = textSpacing,
                            descriptionMaxLines = descriptionMaxLines,
                            modifier = Modifier,
                            onClick = { onOpenDetails(item.id) }
                        )
                    }
                }
            }

            // Wide screens: previous/next arrows near the edges.
            if (isWide) {
                // A 999dp radius exceeds half the height of these buttons, so the shape renders
                // fully rounded at the ends.
                val arrowShape = RoundedCornerShape(999.dp)
                val arrowBg = MaterialTheme.colorScheme.surface.copy(alpha = 0.35f)

                Surface(
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 6.dp),
                    shape = arrowShape,
                    color = arrowBg,
                    tonalElevation = 0.dp,
                    shadowElevation = 0.dp
                ) {
                    IconButton(onClick = {
                        scope.launch {
                            // Previous wraps around: from the first item, or from any index below
                            // 1, it jumps to the last item. currentIndex is read when the click
                            // runs, so the target reflects the scroll position at that moment.
                            val target = if (currentIndex <= 0) items.lastIndex else currentIndex - 1
                            listState.animateScrollToItem(target)
                        }
                    }) {
                        Icon(
                            imageVector = if (isRtl) Icons.Filled.KeyboardArrowRight else Icons.Filled.KeyboardArrowLeft,
                            contentDescription = "Previous"
                        )
                    }
                }

                Surface(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .padding(end = 6.dp),
                    shape = arrowShape,
                    color = arrowBg,
                    tonalElevation = 0.dp,
                    shadowElevation = 0.dp
                ) {
                    IconButton(onClick = {
                        scope.launch {
                            // Next wraps from the last item back to 0. For example, with 4 items a
                            // currentIndex of 3 scrolls to item 0.
                            val target = if (currentIndex >= items.lastIndex) 0 else currentIndex + 1
                            listState.animateScrollToItem(target)
                        }
                    }) {
                        Icon(
                            imageVector = if (isRtl) Icons.Filled.KeyboardArrowLeft else Icons.Filled.KeyboardArrowRight,
                            contentDescription = "Next"
                        )
                    }
                }
            }
        }

        LaunchedEffect(items.size) {
        }
    }
}

/**
 * Draws one card as a clickable surface. Its layers stack in order: the optional image, then the
 * gradient, then the text column on top.
 */
@Composable
internal fun FeaturedBannerCard(
    item: FeaturedBannerItem,
    width: Dp,
    height: Dp,
    titleStyle: androidx.compose.ui.text.TextStyle,
    descriptionStyle: androidx.compose.ui.text.TextStyle,
    badgeStyle: androidx.compose.ui.text.TextStyle,
    textPadding: Dp,
    textSpacing: Dp,
    descriptionMaxLines: Int,
    modifier: Modifier,
    onClick: () -> Unit
) {
    val shape = RoundedCornerShape(24.dp)
    val elevation = 14.dp
    val tonalElevation = 8.dp

    // Clipping with the same shape keeps the cropped image and the gradient inside the rounded
    // corners. The surface also receives the click.
    Surface(
        onClick = onClick,
        modifier = modifier
            .width(width)
            .height(height)
            .clip(shape),
        shape = shape,
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = tonalElevation,
        shadowElevation = elevation
    ) {
        // Use Box to allow both Image and Content
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            // A blank URL skips the image, so the plain surface colour shows beneath the gradient.
            if (item.imageUrl.isNotBlank()) {
                BackendAwareAsyncImage(
                    model = item.imageUrl,
                    contentDescription = item.title,
                    modifier = Modifier.fillMaxWidth(),
                    contentScale = ContentScale.Crop
                )
            }

            // Gradient overlay for text readability
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                Color.Black.copy(alpha = 0.18f),
                                Color.Transparent,
                                Color.Black.copy(alpha = 0.72f)
                            )
                        )
                    )
            )

            // Anchor content to bottom-start so it never clips top on small screens.
            Column(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(textPadding),
                verticalArrangement = Arrangement.spacedBy(textSpacing),
                horizontalAlignment = Alignment.Start
            ) {
                // Quality badges row
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Badge draws nothing for blank text, so an empty quality or extra label
                    // leaves no extra gap in the row.
                    Badge(text = item.quality, style = badgeStyle)
                    // A rating of 0 or less is treated as absent and gets no badge.
                    if (item.imdbRating > 0.0) {
                        Badge(text = "IMDb ${item.imdbRating}", style = badgeStyle)
                    }
                    Badge(text = item.year.toString(), style = badgeStyle)
                    // Only the first two extra badges are shown; any further ones are dropped.
                    item.badges.take(2).forEach { b ->
                        Badge(text = b, style = badgeStyle)
                    }
                }

                // Title
                Text(
                    text = catalogTitleLabel(item.id, item.title),
                    style = titleStyle,
                    color = Color.White,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )

                // Short description
                Text(
                    text = item.shortDescription,
                    style = descriptionStyle,
                    color = Color.White.copy(alpha = 0.82f),
                    maxLines = descriptionMaxLines,
                    overflow = TextOverflow.Ellipsis
                )

                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Any positive saved progress switches the call-to-action to the continue
                    // wording.
                    val ctaText = if (item.progressSeconds > 0) "Continue / Download" else "Watch / Download"
                    Text(
                        text = ctaText,
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.labelLarge
                    )
                    // Adds 1dp between the row's two 10dp gaps, so the type label sits 21dp after
                    // the call-to-action text.
                    Spacer(modifier = Modifier.width(1.dp))
                    // Only the exact value "series" shows Series; every other type, including an
                    // empty one, is labelled Movie.
                    Text(
                        text = if (item.type == "series") "Series" else "Movie",
                        color = Color.White.copy(alpha = 0.70f),
                        style = MaterialTheme.typography.labelMedium
                    )
                }
            }
        }
    }
}

/**
 * Draws a small rounded label with a 45% black background over the card image. Blank text returns
 * before anything is composed.
 */
@Composable
private fun Badge(text: String, style: androidx.compose.ui.text.TextStyle) {
    if (text.isBlank()) return
    val bg by animateColorAsState(
        targetValue = Color.Black.copy(alpha = 0.45f),
        label = "badge_bg"
    )

    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(10.dp))
            .background(bg)
            .padding(horizontal = 7.dp, vertical = 3.dp)
    ) {
        // A single line with an ellipsis means a long label cannot wrap and make the badge row
        // taller.
        Text(
            text = text,
            style = style,
            color = Color.White,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
