/*
 * Builds the content for a next-episode button: a skip icon, a small gap, then a Persian label
 * with the suggested season and episode.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.NextEpisodeSuggestion
import com.example.streamingapp.presentation.theme.toPersianDigits

internal fun nextEpisodeButtonContent(suggestion: NextEpisodeSuggestion): @Composable RowScope.() -> Unit
{
    return {
        // The icon has a null content description, so only the text label after it describes the
        // button.
        Icon(imageVector = Icons.Default.SkipNext, contentDescription = null, modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(7.dp))
        // Reads "play next episode — season S, episode E". Both numbers go through toPersianDigits
        // before joining, so season 2 episode 5 shows Persian digits inside the Persian phrase.
        Text("پخش قسمت بعد — فصل " + suggestion.seasonNumber.toPersianDigits() + "، قسمت " + suggestion.episodeNumber.toPersianDigits())
    }
}
