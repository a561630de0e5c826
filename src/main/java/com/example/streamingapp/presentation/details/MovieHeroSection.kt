/*
 * Builds the top hero area of a movie details screen: a cropped backdrop image with optional
 * scroll parallax, a darkening gradient, a top action row, live viewers, a central play button,
 * and a title and metadata block, plus an optional overlay menu drawn above everything.
 * Scroll-driven motion reads the caller's LazyListState inside graphicsLayer and offset lambdas,
 * so it follows scrolling without rebuilding the tree. All buttons report back through the
 * caller's callbacks, and the private HeroIcon draws each round, labelled button. Nothing here
 * holds state of its own.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.outlined.Flag
import androidx.compose.material.icons.outlined.Forum
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.performance.LocalMotionPolicy
import com.example.streamingapp.presentation.theme.CinematicPalette

/**
 * Only a non-null peopleRepository turns on the live viewer section. A null scrollState turns off
 * both scroll effects, and null onNotes or browserWatch leave out those parts.
 */
@Composable
fun MovieHeroSection(
    movie: Movie,
    genres: List<String>,
    onBack: () -> Unit,
    onShare: () -> Unit,
    onReport: () -> Unit,
    onPlay: () -> Unit,
    price: Long = 0L,
    peopleRepository: PeopleDiscoveryRepository?,
    onSocialProfileClick: (String) -> Unit,
    scrollState: LazyListState? = null,
    onNotes: (() -> Unit)? = null,
    browserWatch: (@Composable () -> Unit)? = null,
) {
    val motionPolicy = LocalMotionPolicy.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    // 48% of screen height, kept inside 310..390dp, then made taller for a
    // larger system font scale.
    val fontBoost = ((density.fontScale - 1f).coerceAtLeast(0f) * 70f)
    // Example: on an 800dp-tall screen at font scale 1.3, 800 × 0.48 = 384 is within range and
    // fontBoost is 0.3 × 70 = 21, giving 405dp. A 600dp screen gives 288, which is raised to 310.
    // Font scales at or below 1 add nothing.
    val heroHeight = ((configuration.screenHeightDp * 0.48f).coerceIn(310f, 390f) + fontBoost).dp
    // clipToBounds trims the enlarged, shifted image and the overlay menu to the hero's height.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(heroHeight)
            .clipToBounds(),
        contentAlignment = Alignment.TopStart,
    ) {
        // The lambda form of graphicsLayer reads the scroll offset while drawing, so scroll
        // changes update the layer without recomposing this function.
        val decorativeModifier = if (motionPolicy.parallaxEnabled) {
            Modifier.graphicsLayer {
                val offset = scrollState?.firstVisibleItemScrollOffset ?: 0
                // firstVisibleItemScrollOffset is in pixels within the first visible item. For
                // example, 500px at intensity 1 moves the image up by 30px, a slower pace than the
                // list scrolls.
                translationY = -offset * 0.06f * motionPolicy.parallaxIntensity
                // The 8% enlargement, about 4% spare on each side, leaves room for the upward
                // shift before an edge of the image shows.
                scaleX = 1.08f
                scaleY = 1.08f
            }
        } else {
            Modifier
        }

        // Hero image: Backdrop -> Poster
        val heroImageUrl = movie.backdropUrl.takeIf { it.isNotBlank() } ?: movie.posterUrl
        
        // A blank backdrop falls back to the poster, which is passed through unchecked. The key
        // includes the movie id, so each movie gets its own image entry.
        MovieBoxImage(
            stableKey = "details-hero-${movie.id}",
            title = movie.title,
            remoteUrl = heroImageUrl,
            modifier = Modifier
                .fillMaxSize()
                .then(decorativeModifier),
            scale = ContentScale.Crop,
        )
        
        // The dark top band keeps the white icons readable. The bottom stops fade into the palette
        // background so the text block merges with the page below.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0f to Color.Black.copy(alpha = 0.48f),
                        0.38f to Color.Transparent,
                        0.72f to CinematicPalette.background.copy(alpha = 0.70f),
                        1f to CinematicPalette.background,
                    ),
                ),
        )
        // SpaceBetween places the top group at the top, the play button in the middle and the info
        // block at the bottom of the fixed hero height.
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            // Top group: the action row and the live viewers. The browser menu
            // is a separate overlay in the outer box.
            Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
            // Forcing right-to-left here, whatever the device locale, makes Start mean the right
            // edge. The auto-mirrored arrow flips to follow that direction.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .statusBarsPadding()
                        .padding(horizontal = 8.dp, vertical = 8.dp),
                    // Back at the start, secondary actions pushed to the far end.
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    HeroIcon(label = "بازگشت", onClick = onBack) { Icon(Icons.AutoMirrored.Default.ArrowForward, null, tint = Color.White) }
                    // The weighted spacer takes all free width, pushing the report and notes
                    // column to the opposite edge from back.
                    Spacer(Modifier.weight(1f))
                    Column(
                        horizontalAlignment = Alignment.Start,
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        HeroIcon(label = "گزارش", onClick = onReport) { Icon(Icons.Outlined.Flag, null, tint = Color.White) }
                        // With onNotes null the notes button is left out and only report stays in
                        // that column.
                        onNotes?.let { open ->
                            HeroIcon(label = "نوشته‌های این عنوان", onClick = open) {
                                Icon(Icons.Outlined.Forum, null, tint = Color.White)
                            }
                        }
                    }
                }
            }
            // The movie id is passed as the tmdbId. Without a repository the top group holds only
            // the action row.
            if (peopleRepository != null) {
                LiveMovieViewerSection(
                    tmdbId = movie.id,
                    peopleRepository = peopleRepository,
                    onSocialProfileClick = onSocialProfileClick,
                    compactHero = true,
                )
            }
            } // end top column
            // Passing a modifier replaces HeroIcon's default 48dp size, so this call must set its
            // own 64dp size. onPlay runs for both labels, released or not.
            HeroIcon(
                label = if (movie.isReleased) "پخش فیلم" else "اعلان انتشار",
                onClick = onPlay,
                modifier = Modifier.align(Alignment.CenterHorizontally).size(64.dp),
                accent = true,
            ) { Icon(Icons.Default.PlayArrow, null, tint = CinematicPalette.background, modifier = Modifier.size(34.dp)) }
            // Inside this column, items are placed only by the column's own direction, not the
            // forced right-to-left of the action row.
            Column(
                modifier = Modifier.fillMaxWidth().padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The weight lets the title take all width left over, so the small play chip
                    // stays at the row's end.
                    Text(movie.title, color = Color.White, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    // The chip shows only when the movie is released and price is positive, and it
                    // calls the same onPlay as the central button.
                    if (movie.isReleased && price > 0) {
                        Surface(
                            onClick = onPlay,
                            shape = CircleShape,
                            color = CinematicPalette.accent.copy(alpha = 0.9f),
                        ) {
                            Icon(
                                Icons.Default.PlayArrow,
                                null,
                                tint = CinematicPalette.background,
                                modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp)
                            )
                        }
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                    // Each value that is zero or negative is treated as missing and its text is
                    // skipped, so an empty row takes no width.
                    if (movie.releaseYear > 0) Text("📅 ${movie.releaseYear}", color = Color.White.copy(alpha = 0.88f), style = MaterialTheme.typography.bodySmall)
                    if (movie.durationMinutes > 0) Text("⏱ ${movie.durationMinutes} دقیقه", color = Color.White.copy(alpha = 0.88f), style = MaterialTheme.typography.bodySmall)
                    if (movie.imdbRating > 0) Text("IMDb ${movie.imdbRating}", color = Color.White.copy(alpha = 0.88f), style = MaterialTheme.typography.bodySmall)
                }
                // Only the first three genres are joined with bullets. An empty list shows
                // nothing.
                if (genres.isNotEmpty()) Text("🎬 " + genres.take(3).joinToString(" • "), color = Color.White.copy(alpha = 0.84f), style = MaterialTheme.typography.bodySmall)
                // A null, blank or title-equal alternate title is skipped, so the same name never
                // appears twice.
                movie.persianTitle?.takeIf { it.isNotBlank() && it != movie.title }?.let {
                    Text("عنوان فارسی: $it", color = Color.White.copy(alpha = 0.76f), style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        // Browser-style menu: an overlay at the top center of the hero, moved
        // down by the list's scroll offset while the first item is visible.
        if (browserWatch != null) {
            // Drawn after the column, so the menu sits above the action row and gradient.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .offset {
                            // Moving down by exactly the first item's scroll offset cancels that
                            // item's upward movement. If the hero is that item, the menu keeps its
                            // screen position until clipped. Once another item is first, or with
                            // no scrollState, the offset is 0.
                            val scroll = if (scrollState != null && scrollState.firstVisibleItemIndex == 0) {
                                scrollState.firstVisibleItemScrollOffset
                            } else {
                                0
                            }
                            IntOffset(0, scroll)
                        }
                        .statusBarsPadding()
                        .padding(top = 8.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    browserWatch()
                }
            }
        }
    }
}

/**
 * The modifier's default carries the 48dp size, so callers who pass their own modifier must size
 * the button themselves. Accent picks the bright gradient and border, and otherwise a 78%
 * translucent surface.
 */
@Composable
private fun HeroIcon(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier.size(48.dp),
    accent: Boolean = false,
    icon: @Composable () -> Unit,
) {
    val gradient = if (accent) {
        Brush.linearGradient(listOf(CinematicPalette.accent, CinematicPalette.accentLight))
    } else {
        Brush.linearGradient(
            listOf(
                CinematicPalette.surface.copy(alpha = 0.78f),
                CinematicPalette.elevated.copy(alpha = 0.78f)
            )
        )
    }

    // Background and border are applied before IconButton's own modifiers, both clipped to a
    // circle. The label is the only accessibility text, since every icon passed in has a null
    // description.
    IconButton(
        onClick = onClick,
        modifier = modifier
            .background(gradient, CircleShape)
            .border(
                width = 1.dp,
                color = if (accent) CinematicPalette.accentLight else CinematicPalette.outline,
                shape = CircleShape
            )
            .semantics(mergeDescendants = false) { contentDescription = label },
    ) {
        // The box centres icons of any size, such as the 34dp play icon inside the 64dp button.
        Box(contentAlignment = Alignment.Center) {
            icon()
        }
    }
}
