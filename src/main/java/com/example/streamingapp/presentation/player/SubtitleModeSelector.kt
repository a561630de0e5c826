/*
 * The player's subtitle sheet: one row per subtitle option, the chosen one marked, and, while a
 * subtitle is shown, the timing row that moves it in 250 ms steps or resets it. subtitleModes are
 * the learning subtitle modes the overlay draws, "Off" first.
 */
package com.example.streamingapp.presentation.player

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.runtime.Composable

val subtitleModes = listOf("Off", "English", "فارسی", "دوزبانه", "یادگیری")

@Composable
fun SubtitleModeSelector(
    options: List<SubtitleOption>,
    onDismiss: () -> Unit,
    appliedOffsetMs: Long?,
    onAdjustOffset: (Long) -> Unit,
    onResetOffset: () -> Unit,
) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        val row = SubtitleOptionItem(options, options)
        LazyColumn {
            items(options.size) { index -> row(this, index) }
            if (appliedOffsetMs != null) {
                item { SubtitleDelayItem(appliedOffsetMs, onAdjustOffset, onResetOffset)(this) }
            }
        }
    }
}
