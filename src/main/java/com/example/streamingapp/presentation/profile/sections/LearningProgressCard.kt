/*
 * The learning summary on the profile page: word total and streak with a details action that opens
 * the learning-progress screen.
 */
package com.example.streamingapp.presentation.profile.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.LearningStats

/**
 * Both the card and its trailing TextButton call the same onClick, so a tap anywhere on the card
 * and a tap on the button open the same destination. stats is only read here.
 */
@Composable
fun LearningProgressCard(stats: LearningStats, onClick: () -> Unit) {
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the text column whatever width is left once the button has been
            // measured, so long counts stay in the column and the button keeps its place at the
            // end of the row.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text("پیشرفت یادگیری", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                // The two counts are interpolated directly with their default toString, with no
                // digit conversion. They are joined by a bullet under the bold title.
                Text(
                    "${stats.totalWords} واژه • ${stats.streakDays} روز پیاپی",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The button reuses the card's onClick, so it adds a visible cue without adding a
            // second action.
            TextButton(onClick = onClick, content = ComposableSingletons.LearningProgressCardKt.detailsLabel)
        }
    }
}
