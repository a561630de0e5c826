/*
 * Renders two parts of a series details screen: a grid of episode ratings with one column per
 * season, and an expandable list of seasons and episodes with play and buffer actions. The grid
 * groups ratings by season and gives every column the same number of rows. Each cell is colored
 * through a band label that the label function and the color mapping share. The episode list keeps
 * its open and closed state as sets of string keys, which are cleared whenever the seasons list
 * changes. Download actions show only when the membership access read from the composition local
 * allows them.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.EpisodeRating
import com.example.streamingapp.domain.model.SeriesSeason
import com.example.streamingapp.presentation.profile.LocalMembershipAccess
import com.example.streamingapp.presentation.theme.CinematicCard
import com.example.streamingapp.presentation.theme.toPersianDigits
import java.util.Locale

/**
 * Tests thresholds from highest to lowest, and the first match wins. Each band includes its lower
 * bound: 8.4 fails >= 9.0, then passes >= 8.0 and returns "great", and exactly 7.0 returns "good".
 * Zero, negative values and NaN fail every comparison and fall to "zero".
 */
internal fun episodeRatingBand(rating: Double): String = when {
    rating >= 9.0 -> "excellent"
    rating >= 8.0 -> "great"
    rating >= 7.0 -> "good"
    rating >= 6.0 -> "average"
    rating >= 5.0 -> "weak"
    rating >= 3.0 -> "bad"
    rating >= 1.0 -> "very_bad"
    // Only strictly positive values below 1.0 reach this branch, for example 0.5.
    rating > 0.0 -> "under_one"
    else -> "zero"
}

/**
 * Colors are keyed by the band label, so the thresholds are defined only in episodeRatingBand.
 * "zero" and any label not listed get the dark fallback.
 */
internal fun ratingColor(rating: Double): Color = when (episodeRatingBand(rating)) {
    "excellent" -> Color(0xFF00C853)
    "great" -> Color(0xFF4CAF50)
    "good" -> Color(0xFF8BC34A)
    "average" -> Color(0xFF2196F3)
    "weak" -> Color(0xFFFFC107)
    "bad" -> Color(0xFFFF9800)
    "very_bad" -> Color(0xFFF44336)
    "under_one" -> Color(0xFF9C27B0)
    else -> Color(0xFF212121)
}

@Composable
fun EpisodeRatingsMatrix(ratings: List<EpisodeRating>) {
    // toSortedMap orders the season columns by ascending season number whatever the input order
    // is. groupBy keeps the input order of ratings within each season.
    val seasons = ratings.groupBy { it.seasonNumber }.toSortedMap()
    // This is the highest episode number in any season, not a count. Seasons with episodes 1–8 and
    // 1–10 give 10, so every column gets 10 rows and the shorter season shows two transparent
    // cells. An empty ratings list gives 0.
    val maxEpisode = seasons.values.maxOfOrNull { seasonRatings -> seasonRatings.maxOfOrNull { it.episodeNumber } ?: 0 } ?: 0
    CinematicCard(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("نمره قسمت‌ها", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            // With no ratings, only the message is shown, and both the grid and the legend are
            // skipped.
            if (ratings.isEmpty()) {
                Text(
                    "برای قسمت‌های منتشرشدهٔ این سریال هنوز امتیازی در دیتابیس ثبت نشده است.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // The episode-number column has weight 0.72, while each season column has
                    // weight 1, so the label column is narrower.
                    Column(
                        modifier = Modifier.weight(0.72f),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        Text("قسمت", maxLines = 1, style = MaterialTheme.typography.labelSmall)
                        // This blank line matches the second header line (the episode count) of
                        // each season column, so the number cells line up with the rating cells.
                        Text(" ", style = MaterialTheme.typography.labelSmall)
                        // Rows run from 1 to maxEpisode, even for numbers that no season actually
                        // rated.
                        repeat(maxEpisode) { index ->
                            Surface(
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(10.dp),
                                color = MaterialTheme.colorScheme.surfaceVariant,
                            ) {
                                EpisodeNumberCell(index + 1)
                            }
                        }
                    }
                    seasons.forEach { (seasonNumber, seasonRatings) ->
                        Column(
                            modifier = Modifier.weight(1f),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(6.dp),
                        ) {
                            Text("فصل ${seasonNumber.toPersianDigits()}", maxLines = 1, style = MaterialTheme.typography.labelSmall)
                            // The count is the number of rating entries for the season. If
                            // episodes are missing or duplicated, it can differ from the number of
                            // rows drawn.
                            Text("${seasonRatings.size.toPersianDigits()} قسمت", maxLines = 1, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                            // When two ratings share an episode number, associateBy keeps the last
                            // one.
                            val byEpisode = seasonRatings.associateBy { it.episodeNumber }
                            repeat(maxEpisode) { index ->
                                val episodeNumber = index + 1
                                // An episode with no rating gives null here: its cell is
                                // transparent and EpisodeRatingCell receives null.
                                val rating = byEpisode[episodeNumber]
                                Surface(
                                    modifier = Modifier.fillMaxWidth(),
                                    shape = RoundedCornerShape(10.dp),
                                    color = rating?.let { ratingColor(it.rating) } ?: Color.Transparent,
                                ) {
                                    EpisodeRatingCell(rating = rating)
                                }
                            }
                        }
                    }
                }
                // The legend sits below the grid and wraps onto more lines when it doesn't fit the
                // width.
                FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    EpisodeRatingLegend()
                }
            }
        }
    }
}

@Composable
fun SeriesEpisodeLinks(
    seasons: List<SeriesSeason>,
    onDownloadEpisode: (String, Int) -> Unit = { _, _ -> },
    onDownloadSeason: (SeriesSeason) -> Unit = {},
    onPlayEpisode: (String, Int) -> Unit,
) {
    // A set of season ids, so several seasons can be open at once. Keying remember on seasons
    // clears all expansion when a different (unequal) list arrives.
    var expandedSeason by remember(seasons) { mutableStateOf(emptySet<String>()) }
    // Kept as a State object instead of a delegate, and read and written through value. It is
    // cleared on the same seasons change as the season set.
    val expandedEpisodes = remember(seasons) { mutableStateOf(emptySet<String>()) }
    // Read from the composition local, so every season and episode row uses the same access flags
    // in a single composition.
    val membership = LocalMembershipAccess.current
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        seasons.forEach { season ->
            val expanded = season.id in expandedSeason
            CinematicCard(modifier = Modifier.fillMaxWidth()) {
                Column {
                    // Tapping anywhere in the header row opens or closes this season.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { expandedSeason = expandedSeason.toggle(season.id) }
                            .padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            // A null or blank title falls back to the localized "season N" label.
                            Text(
                                season.title?.takeIf { it.isNotBlank() } ?: "فصل ${season.seasonNumber.toPersianDigits()}",
                                fontWeight = FontWeight.Bold,
                            )
                            Text("${season.episodeCount.toPersianDigits()} قسمت", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                        }
                        // The arrow has no content description.
                        Icon(if (expanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore, contentDescription = null)
                    }
                    AnimatedVisibility(visible = expanded) {
                        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            // The season-wide buffer button appears only when the member can
                            // download.
                            if (membership.canDownloadAsMember) {
                                BufferActionButton(
                                    onClick = { onDownloadSeason(season) },
                                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                                )
                            }
                            (1..season.episodeCount).forEach { episodeNumber ->
                                val episodeKey = "${season.id}_$episodeNumber"
                                // The key joins the season id and the episode number (season "a",
                                // episode 3 gives "a_3"), so open episodes in different seasons
                                // never collide. An episodeCount of 0 produces no rows.
                                val episodeOpen = episodeKey in expandedEpisodes.value
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable { expandedEpisodes.value = expandedEpisodes.value.toggle(episodeKey) }
                                        .padding(horizontal = 10.dp, vertical = 8.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                ) {
                                    Text(
                                        "قسمت ${episodeNumber.toPersianDigits()}",
                                        modifier = Modifier.weight(1f),
                                        maxLines = 1,
                                    )
                                    // The play and buffer actions appear only after the episode
                                    // row has been tapped open. Each passes the season id and the
                                    // 1-based episode number to its callback.
                                    if (episodeOpen) {
                                        Text(
                                            "پخش قسمت",
                                            modifier = Modifier.clickable { onPlayEpisode(season.id, episodeNumber) },
                                            style = MaterialTheme.typography.labelLarge,
                                            fontWeight = FontWeight.Bold,
                                            color = MaterialTheme.colorScheme.primary,
                                        )
                                        // The per-episode buffer action follows the same
                                        // membership rule as the season button.
                                        if (membership.canDownloadAsMember) {
                                            Text(
                                                "بافر قسمت",
                                                modifier = Modifier.clickable { onDownloadEpisode(season.id, episodeNumber) },
                                                style = MaterialTheme.typography.labelLarge,
                                                fontWeight = FontWeight.Bold,
                                                color = MaterialTheme.colorScheme.primary,
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Returns a new set instead of changing this one: the state only recomposes when a different value
 * is assigned, and both callers assign the result back.
 */
private fun Set<String>.toggle(value: String): Set<String> = if (value in this) this - value else this + value

/** The 1-based episode number at the start of a ratings row. */
@Composable
private fun EpisodeNumberCell(episodeNumber: Int) {
    Text(
        episodeNumber.toPersianDigits(),
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.labelSmall,
    )
}

/** One episode's rating to one decimal place, or nothing for an unrated episode. */
@Composable
private fun EpisodeRatingCell(rating: EpisodeRating?) {
    Text(
        rating?.let { String.format(Locale.US, "%.1f", it.rating).toPersianDigits() } ?: " ",
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        textAlign = TextAlign.Center,
        color = Color.White,
        style = MaterialTheme.typography.labelSmall,
    )
}

/** The rating bands below the grid, drawn by the shared legend lambda. */
@Composable
private fun FlowRowScope.EpisodeRatingLegend() {
    EpisodeRatingLegendContent.badges(this)
}

/** The season-wide download button, labelled by the shared download content lambda. */
@Composable
private fun BufferActionButton(onClick: () -> Unit, modifier: Modifier = Modifier) {
    OutlinedButton(onClick = onClick, modifier = modifier, content = SeasonDownloadButtonContent.iconAndLabel)
}
