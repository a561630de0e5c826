/*
 * The popup for a word tapped in the learning subtitles: the word, its part of speech and level,
 * its Persian meaning and an example. The word can be saved to the dictionary or its line replayed.
 */
package com.example.streamingapp.presentation.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.LearningItem

@Composable
fun WordMeaningPopup(
    item: LearningItem,
    movieTitle: String,
    onSave: () -> Unit,
    onPlaySegment: () -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(item.text) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(listOfNotNull(item.partOfSpeech, item.level.name).joinToString(" · "), style = MaterialTheme.typography.labelMedium)
                Text(item.meaningFa, style = MaterialTheme.typography.bodyLarge)
                item.example?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                if (movieTitle.isNotBlank()) Text(movieTitle, style = MaterialTheme.typography.labelSmall)
            }
        },
        confirmButton = { TextButton(onClick = onSave) { Text("ذخیره در واژه‌نامه") } },
        dismissButton = {
            Column {
                TextButton(onClick = onPlaySegment) { Text("پخش دوباره جمله") }
                TextButton(onClick = onDismiss) { Text("بستن") }
            }
        },
    )
}
