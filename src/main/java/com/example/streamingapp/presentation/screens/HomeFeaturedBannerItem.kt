/*
 * Builds the home screen's hero banner by taking the first title of the featured, popular, newest
 * and recommendations lists, dropping repeats by id, mapping each to a FeaturedBannerItem and
 * passing them to FeaturedBannerCarousel. A quality label for each slide comes from a bundled JSON
 * asset parsed once and cached with remember. Reading state.value here makes the banner recompose
 * whenever the shared state changes.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.google.gson.JsonParser

internal class HomeFeaturedBannerItem(
    private val onMovieClick: (String) -> Unit,
    private val state: State<StreamingUiState>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val context = LocalContext.current
        // Best available quality label per title from the bundled mock data; empty on any read or parse error.
        val mockQualities: Map<String, String> = remember {
            runCatching {
                // Because remember has no keys, the asset is read and parsed once, on the
                // composing thread, for as long as this item stays in composition.
                val json = context.assets.open("mock-data.json").bufferedReader().use { it.readText() }
                val root = JsonParser.parseString(json).asJsonObject
                // Keys are stored as "m" plus the JSON key, so the qualityLabel lookup matches
                // only when a title's id has that form.
                root.getAsJsonObject("title_details")?.entrySet()?.associate { (id, obj) ->
                    val qualities = obj.asJsonObject.getAsJsonArray("qualities")
                        ?.mapNotNull { it.asJsonObject.get("quality")?.asString }
                        .orEmpty()
                    // Checks in priority order, so qualities ["HD", "4K"] gives "4K" and then
                    // "2160p 4K"; with none of the three, the label is empty.
                    val best = listOf("4K", "FullHD", "HD").firstOrNull { it in qualities }.orEmpty()
                    val label = when (best) {
                        "4K" -> "2160p 4K"
                        "FullHD" -> "1080p WEB-DL"
                        "HD" -> "720p WEB-DL"
                        else -> ""
                    }
                    "m$id" to label
                } ?: emptyMap()
            }.getOrDefault(emptyMap())
        }
        // Yields at most four slides, and none if all lists are empty. If featured and popular
        // start with the same id, only the featured copy is kept.
        val featured = listOfNotNull(
            state.value.featured.firstOrNull(),
            state.value.popular.firstOrNull(),
            state.value.newest.firstOrNull(),
            state.value.recommendations.firstOrNull(),
        ).distinctBy { it.id }
        // A blank backdrop falls back to the poster, then to the thumbnail; a blank age rating
        // gives an empty badge list.
        val items = featured.map { m ->
            FeaturedBannerItem(
                id = m.id,
                title = m.title,
                imageUrl = m.backdropUrl.ifBlank { m.posterUrl }.ifBlank { m.thumbnailUrl },
                quality = mockQualities[m.id].orEmpty(),
                imdbRating = m.imdbRating,
                year = m.releaseYear,
                type = m.type,
                badges = listOfNotNull(m.ageRating.takeIf { it.isNotBlank() }),
                shortDescription = m.description,
                progressSeconds = m.progressSeconds,
            )
        }
        FeaturedBannerCarousel(
            items = items,
            onOpenDetails = onMovieClick,
        )
    }
}
