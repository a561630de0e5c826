/*
 * Renders the player's episode navigation: a "next" button that is always shown, and a "previous"
 * button that appears only when a previous-click handler is passed. Both buttons get their styling
 * from EpisodePromptButton and their text from episodePromptLabel. The label says "season" or
 * "episode" depending on whether the target season differs from the current one, and it adds the
 * target numbers that are present.
 */
package com.example.streamingapp.presentation.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.streamingapp.presentation.theme.toPersianDigits

/**
 * The previous button's label compares currentSeasonNumber with previousSeasonNumber, so stepping
 * back across a season boundary produces the season wording, just as moving forward does.
 */
@Composable
fun NextEpisodePrompt(
    currentSeasonNumber: Int?,
    targetSeasonNumber: Int?,
    targetEpisodeNumber: Int?,
    onClick: () -> Unit,
    previousSeasonNumber: Int? = null,
    previousEpisodeNumber: Int? = null,
    onPreviousClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        EpisodePromptButton(
            label = episodePromptLabel(
                isNext = true,
                currentSeasonNumber = currentSeasonNumber,
                targetSeasonNumber = targetSeasonNumber,
                targetEpisodeNumber = targetEpisodeNumber
            ),
            isNext = true,
            onClick = onClick
        )

        // Whether the second button appears depends only on onPreviousClick, not on the previous
        // numbers. With both previous numbers null, it still shows, labelled with only the episode
        // wording and the direction word.
        onPreviousClick?.let {
            EpisodePromptButton(
                label = episodePromptLabel(
                    isNext = false,
                    currentSeasonNumber = currentSeasonNumber,
                    targetSeasonNumber = previousSeasonNumber,
                    targetEpisodeNumber = previousEpisodeNumber
                ),
                isNext = false,
                onClick = it
            )
        }
    }
}

@Composable
private fun EpisodePromptButton(
    label: String,
    isNext: Boolean,
    onClick: () -> Unit
) {
    // The Card handles clicks, but its container is transparent and its elevation is zero. The
    // visible background and rounded corners come from the clip and background on the inner Row.
    Card(
        onClick = onClick,
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        Box(contentAlignment = Alignment.TopStart) {
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(16.dp))
                    .background(Color(0xD9181230))
                    .padding(horizontal = 16.dp, vertical = 11.dp),
                horizontalArrangement = Arrangement.spacedBy(9.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = if (isNext) Icons.Default.SkipNext else Icons.Default.SkipPrevious,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary
                )
                Text(
                    text = label,
                    color = Color.White,
                    style = MaterialTheme.typography.labelLarge
                )
            }
        }
    }
}

/**
 * Builds a direction word for next or previous, prefixed by the season word when seasons differ
 * and by the episode word otherwise. When any target number exists, it appends an em dash and the
 * parts. For example, current season 1, target season 2, episode 1 gives the season wording, then
 * a dash, then season 2 and episode 1 joined by a comma.
 */
internal fun episodePromptLabel(
    isNext: Boolean,
    currentSeasonNumber: Int?,
    targetSeasonNumber: Int?,
    targetEpisodeNumber: Int?
): String {
    // If either season number is null, this counts as no season change, so missing season data
    // falls back to the episode wording.
    val isSeasonChange = currentSeasonNumber != null &&
        targetSeasonNumber != null &&
        currentSeasonNumber != targetSeasonNumber
    val direction = if (isNext) "بعد" else "قبل"
    // Null numbers are dropped from the list. If both are null, the joined string is blank and
    // takeIf returns null, so no dash or numbers are appended.
    val target = listOfNotNull(
        targetSeasonNumber?.let { "فصل ${it.toPersianDigits()}" },
        targetEpisodeNumber?.let { "قسمت ${it.toPersianDigits()}" }
    ).joinToString("، ").takeIf { it.isNotBlank() }

    return (if (isSeasonChange) {
        "فصل $direction"
    } else {
        "قسمت $direction"
    }) + target?.let { " — $it" }.orEmpty()
}
