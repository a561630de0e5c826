/*
 * Lays out the home hero as a row: one large primary tile beside a column of equally weighted side
 * tiles. homeHeroMosaicSideIndexes decides which slides fill the column. A negative entry turns
 * that slot into a "show more" tile. Tiles pass their slide to onWatch or onOpen, while the "show
 * more" tile only sets the shared showAll flag to true for the caller to act on.
 */
package com.example.streamingapp.presentation.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.example.streamingapp.data.home.HomeHeroSlide
import com.example.streamingapp.data.home.homeHeroMosaicSideIndexes
import com.example.streamingapp.data.home.validHomeHeroArtworkUrl
import com.example.streamingapp.data.home.validHomeHeroMediaUrl
import com.example.streamingapp.presentation.components.MovieBoxImage

/**
 * Expects a non-empty slides list, because the primary tile reads slides.first(), which throws on
 * an empty list.
 */
@Composable
internal fun HomeHeroMosaicContent(
    mosaicHeight: Dp,
    slides: List<HomeHeroSlide>,
    tall: Boolean,
    onWatch: (HomeHeroSlide) -> Unit,
    onOpen: (HomeHeroSlide) -> Unit,
    showAll: MutableState<Boolean>
) {
    // Both children fill this fixed height, so the primary tile and the side stack share one
    // bottom edge.
    Row(
        Modifier
            .fillMaxWidth()
            .height(mosaicHeight),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Weight is relative to the side column's 1f. A tall layout gives this tile 1.15 / 2.15,
        // about 53% of the width left after the 8 dp gap, and otherwise 0.96 / 1.96, about 49%.
        HomeHeroTile(
            slides.first(),
            Modifier
                .weight(if (tall) 1.15f else 0.96f)
                .fillMaxHeight(),
            primary = true,
            onWatch = { onWatch(slides.first()) },
            onOpen = { onOpen(slides.first()) })
        Column(
            Modifier
                .weight(1f)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Every slot has weight 1f, so n slots split the column height equally; side tiles
            // receive only onOpen.
            homeHeroMosaicSideIndexes(slides.size).forEach { sideIndex ->
                // A negative index stands for the "show more" tile.
                if (sideIndex >= 0) HomeHeroTile(
                    slides[sideIndex],
                    Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    primary = false,
                    onOpen = { onOpen(slides[sideIndex]) })
                else Box(
                    Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(16.dp))
                        .clickable { showAll.value = true }, contentAlignment = Alignment.TopStart
                ) {
                    // When a negative index appears, slides must hold at least four entries,
                    // because the image comes from slides[3]. The URL falls back from a valid
                    // media URL to a valid poster, then a valid backdrop, and is null if none
                    // passes.
                    MovieBoxImage(
                        "home-hero-more",
                        null,
                        Modifier.fillMaxSize(),
                        remoteUrl = slides[3].media?.url?.takeIf(::validHomeHeroMediaUrl)
                            ?: slides[3].title.posterUrl?.takeIf(
                                ::validHomeHeroArtworkUrl
                            )
                            ?: slides[3].title.backdropUrl?.takeIf(::validHomeHeroArtworkUrl)
                    )
                    // Drawn after the image and before the text, this translucent layer keeps the
                    // white label readable.
                    Box(
                        Modifier
                            .fillMaxSize()
                            .background(Color(0xCC080B14))
                    )
                    // The count covers every slide past the first three; with 7 slides the label
                    // reports 4 more.
                    Text(
                        "نمایش بیشتر\n${slides.size - 3} مورد دیگر",
                        Modifier.align(Alignment.Center),
                        color = Color.White,
                        style = MaterialTheme.typography.titleSmall
                    )
                }
            }
        }
    }
}
