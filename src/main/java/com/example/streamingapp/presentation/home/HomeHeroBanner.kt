/*
 * The hero at the head of Home. A hero with slides is drawn as the mosaic (HomeHeroMosaicContent):
 * the first slide large with a watch button, the next ones beside it, and a "show more" tile that
 * lists every slide. A hero with a single title shows its artwork with the title's actions
 * (HeroOverlayFlowRowContent). Watching plays the title; opening goes to its details, or to the
 * playlist for a playlist slide.
 */
package com.example.streamingapp.presentation.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.streamingapp.data.home.HomeHeroItem
import com.example.streamingapp.data.home.HomeHeroSlide
import com.example.streamingapp.data.home.validHomeHeroArtworkUrl
import com.example.streamingapp.data.home.validHomeHeroMediaUrl
import com.example.streamingapp.presentation.components.MovieBoxImage

/**
 * Slides decide the layout: any slides give the mosaic, and otherwise the single title is used.
 * When both are missing, the column stays empty.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun HomeHeroBanner(
    hero: HomeHeroItem,
    onEditorialTitle: (String) -> Unit,
    onHeroPlay: (String) -> Unit,
    onPlaylistClick: (String) -> Unit = {},
) {
    // A slide whose title type is "playlist", in any letter case, goes to onPlaylistClick. Every
    // other type, including an unknown one, goes to onEditorialTitle with the same id.
    val open: (HomeHeroSlide) -> Unit = { slide ->
        if (slide.title.type.equals("playlist", ignoreCase = true)) onPlaylistClick(slide.title.id) else onEditorialTitle(slide.title.id)
    }
    Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (hero.slides.isNotEmpty()) {
            // Keyed on hero.revision, a new revision resets the expanded list to hidden, while the
            // same revision keeps it open across recompositions.
            val showAll = remember(hero.revision) { mutableStateOf(false) }
            // tall is set when there are more than three slides: 4 slides give true and 3 give
            // false. The mosaic's 260dp height matches the single-title hero.
            HomeHeroMosaicContent(
                mosaicHeight = 260.dp,
                slides = hero.slides,
                tall = hero.slides.size > 3,
                onWatch = { slide -> onHeroPlay(slide.title.id) },
                onOpen = open,
                showAll = showAll,
            )
            // The full list appears below the mosaic only after HomeHeroMosaicContent sets showAll
            // to true. It holds every slide, including those already shown in the mosaic.
            if (showAll.value) {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Keys are title ids, so two slides with the same title id would make LazyRow
                    // reject the repeated key. These tiles are not primary, so they show no watch
                    // button.
                    items(hero.slides, key = { it.title.id }) { slide ->
                        HomeHeroTile(slide, Modifier.width(140.dp).height(200.dp), primary = false, onOpen = { open(slide) })
                    }
                }
            }
        } else {
            // With neither slides nor a title, return@Column leaves only this lambda, and the
            // padded column is left empty.
            val title = hero.title ?: return@Column
            Box(Modifier.fillMaxWidth().height(260.dp).clip(RoundedCornerShape(16.dp))) {
                // Artwork falls back in order. First comes the hero media URL if
                // validHomeHeroMediaUrl accepts it, then the backdrop, then the poster, each
                // checked with validHomeHeroArtworkUrl. If none passes, remoteUrl is null.
                MovieBoxImage(
                    "home-hero-${title.id}",
                    title.persianTitle ?: title.title,
                    Modifier.fillMaxSize(),
                    remoteUrl = hero.media?.url?.takeIf(::validHomeHeroMediaUrl)
                        ?: title.backdropUrl?.takeIf(::validHomeHeroArtworkUrl)
                        ?: title.posterUrl?.takeIf(::validHomeHeroArtworkUrl),
                )
                // The gradient is drawn over the image and darkens its bottom, so the white text
                // placed there stays readable.
                Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, Color(0xE6080B14)))))
                Column(Modifier.align(Alignment.BottomStart).padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The heading wins over the Persian title, which wins over the title; long
                    // text is cut to two lines with an ellipsis.
                    Text(hero.heading ?: title.persianTitle ?: title.title, style = MaterialTheme.typography.titleLarge, color = Color.White, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The title's action buttons come from HeroOverlayFlowRowContent and are
                        // invoked inside this FlowRow, so they wrap onto new lines when the width
                        // runs out.
                        with(HeroOverlayFlowRowContent(title, onHeroPlay, onEditorialTitle)) { invoke() }
                    }
                }
            }
        }
    }
}

/**
 * One slide of the mosaic: its artwork under a dark fade with the title; the primary tile also
 * has the watch button. Tapping the tile opens the slide.
 */
@Composable
internal fun HomeHeroTile(
    slide: HomeHeroSlide,
    modifier: Modifier,
    primary: Boolean,
    onWatch: () -> Unit = {},
    onOpen: () -> Unit,
) {
    // Clip before clickable gives the ripple rounded corners. A tap anywhere opens the slide,
    // except on the watch button, which handles its own clicks.
    Box(modifier.clip(RoundedCornerShape(16.dp)).clickable(onClick = onOpen)) {
        // Tiles try the poster before the backdrop, the reverse of the single-title hero. Their
        // image key differs from the banner's "home-hero-" key, so the two are kept apart.
        MovieBoxImage(
            "home-hero-tile-${slide.title.id}",
            slide.title.persianTitle ?: slide.title.title,
            Modifier.fillMaxSize(),
            remoteUrl = slide.media?.url?.takeIf(::validHomeHeroMediaUrl)
                ?: slide.title.posterUrl?.takeIf(::validHomeHeroArtworkUrl)
                ?: slide.title.backdropUrl?.takeIf(::validHomeHeroArtworkUrl),
        )
        Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, Color(0xCC080B14)))))
        Column(Modifier.align(Alignment.BottomStart).padding(10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // The primary tile uses the larger titleMedium style, and other tiles use labelLarge.
            Text(
                slide.heading ?: slide.title.persianTitle ?: slide.title.title,
                style = if (primary) MaterialTheme.typography.titleMedium else MaterialTheme.typography.labelLarge,
                color = Color.White,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            if (primary) {
                // Only the primary tile has the watch button. onWatch defaults to doing nothing,
                // so callers of non-primary tiles may leave it out.
                Button(onClick = onWatch) { HomeHeroTileButtonContent(slide) }
            }
        }
    }
}
