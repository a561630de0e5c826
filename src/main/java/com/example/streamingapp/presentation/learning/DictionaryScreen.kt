/*
 * The saved-words dictionary: every word the user saved from learning subtitles, with its
 * meaning, the title it came from and its status. A word can be marked as known, and its subtitle
 * line replayed as a clip from the title.
 */
package com.example.streamingapp.presentation.learning

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.LearningStatus

/**
 * Everything shown comes from the view model's state; the only calls back into it are load and
 * markAsKnown, while navigation to a clip and back is left to the caller through onOpenClip and
 * onBack.
 */
@Composable
fun DictionaryScreen(
    viewModel: DictionaryViewModel,
    onOpenClip: (movieId: String, startMs: Long, endMs: Long) -> Unit,
    onBack: () -> Unit,
) {
    // Each new value of the state flow recomposes the screen, so marking a word as known redraws
    // its card once the view model publishes the updated list.
    val state by viewModel.state.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("واژه‌نامه من") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "بازگشت") } },
            )
        },
    ) { padding ->
        when (val current = state) {
            // While loading, only a centered spinner fills the area inside the scaffold padding.
            DictionaryState.Loading -> Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            is DictionaryState.Error -> Column(
                Modifier.fillMaxSize().padding(padding),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                Text(current.message)
                // Retry calls the view model's load directly, with the same path the first load
                // takes.
                Button(onClick = viewModel::load) { Text("تلاش دوباره") }
            }
            is DictionaryState.Success -> if (current.items.isEmpty()) {
                // An empty success shows a message in place of the list, so the user can tell an
                // empty dictionary apart from a failed load.
                Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                    Text("هنوز واژه‌ای ذخیره نکرده‌اید.")
                }
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(padding),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Keying cards by the saved item's id keeps each card's identity when the list
                    // changes, so a card whose status changes is redrawn in place and not taken
                    // for a new item.
                    items(current.items, key = { it.id }) { saved ->
                        Card(Modifier.fillMaxWidth()) {
                            Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    // The weight lets the word take all the width the level label
                                    // leaves, which keeps the label at the row's end even for long
                                    // words.
                                    Text(saved.learningItem.text, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                                    // The level is shown by its enum constant's name, so renaming
                                    // a constant changes what the user sees.
                                    Text(saved.learningItem.level.name, style = MaterialTheme.typography.labelSmall)
                                }
                                Text(saved.learningItem.meaningFa)
                                // The subtitle line appears only when it has non-whitespace text;
                                // blank lines are skipped, not drawn as an empty row.
                                if (saved.subtitleText.isNotBlank()) Text(saved.subtitleText, style = MaterialTheme.typography.bodySmall)
                                Text(saved.movieTitle, style = MaterialTheme.typography.labelSmall)
                                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                    // The clip button is offered only for a positive length: a
                                    // word saved with startMs 1000 and endMs 1000 gets none, while
                                    // 1000 to 3500 passes all three values to onOpenClip.
                                    if (saved.endMs > saved.startMs) {
                                        TextButton(onClick = { onOpenClip(saved.movieId, saved.startMs, saved.endMs) }) { Text("پخش جمله") }
                                    }
                                    // A known word shows a plain label where the button was, so
                                    // from this screen a word can be marked known but not
                                    // unmarked.
                                    if (saved.status == LearningStatus.KNOWN) {
                                        Text("یاد گرفته‌ام", style = MaterialTheme.typography.labelMedium, modifier = Modifier.padding(12.dp))
                                    } else {
                                        // Marks by the saved entry's id, the same id that keys the
                                        // card.
                                        TextButton(onClick = { viewModel.markAsKnown(saved.id) }) { Text("یاد گرفتم") }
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
