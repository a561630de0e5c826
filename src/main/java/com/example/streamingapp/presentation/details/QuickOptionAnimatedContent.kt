/*
 * Builds the animated body of a quick-option panel. It draws a rounded, bordered card whose
 * content depends on which option string is selected. "online" shows the public playback control.
 * "save" shows an explanation beside a save-while-playing switch.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.presentation.player.PublicPlaybackControl

internal fun quickOptionAnimatedContent(
    quickOption: String,
    interactionState: TitleInteractionUiState,
    movieId: String,
    movie: Movie,
    saveWhilePlayingEnabled: Boolean,
    onSaveWhilePlayingChange: (Boolean) -> Unit,
): @Composable AnimatedVisibilityScope.() -> Unit
{
    return {
        // Both colors are packed ARGB Long literals passed to Color.
        Surface(modifier = Modifier.fillMaxWidth().padding(top = 10.dp), shape = RoundedCornerShape(16.dp), color = Color(4280624186), border = BorderStroke(1.dp, Color(4283515247))) {
            // For "online", any movie type other than "series" is reported as "movie". Any
            // quickOption value other than "online" or "save" leaves the card empty.
            when (quickOption) {
                "online" -> PublicPlaybackControl(isEnabled = interactionState.isAuthenticated, titlePublicUid = movieId, contentType = if (movie.type == "series") "series" else "movie", modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp))
                "save" -> Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The text says turning this on while watching online also downloads, without
                    // downloading twice. weight(1f) gives it the leftover width, so the switch
                    // keeps its own size at the row's end.
                    Text("با روشن کردن این گزینه در حالی که آنلاین تماشا می‌کنید، دانلود نیز انجام می‌شود (دانلود دوبار انجام نمی‌شود).", modifier = Modifier.weight(1f), color = Color.White, style = MaterialTheme.typography.bodySmall)
                    // The switch is controlled. It shows saveWhilePlayingEnabled and only reports
                    // taps through onSaveWhilePlayingChange, so the caller must update that state
                    // for it to move.
                    Switch(checked = saveWhilePlayingEnabled, onCheckedChange = onSaveWhilePlayingChange, modifier = Modifier.semantics{contentDescription = "ذخیره همزمان با پخش"})
                }
            }
        }
    }
}
