/*
 * Shows a modal dialog telling the user that the named person has blocked them from the chat, with
 * one button to acknowledge it. Colors come from the theme's composition local. The button and an
 * outside tap or back press all call the same onDismiss, so the caller closes the dialog by
 * removing it from composition.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Block
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.example.streamingapp.presentation.theme.LocalMovieBoxColors
import androidx.compose.foundation.layout.RowScope

@Composable
fun ChatBlockedNotice(name: String, onDismiss: () -> Unit) {
    // Read from the nearest provider of LocalMovieBoxColors, so the dialog follows whichever color
    // set the surrounding theme supplies.
    val colors = LocalMovieBoxColors.current
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(28.dp), color = colors.surface) {
            Column(Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(18.dp)) {
                // A circle tinted with the social accent at 15% alpha backs the full-strength
                // accent icon; 18dp padding on each side of the 30dp icon gives a 66dp circle.
                Surface(shape = CircleShape, color = colors.socialAccent.copy(alpha = .15f)) {
                    Icon(Icons.Outlined.Block, null, Modifier.padding(18.dp).size(30.dp), colors.socialAccent)
                }
                Text("دسترسی به گفتگو بسته شد", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                Text("کاربر $name شما را مسدود کرد.", style = MaterialTheme.typography.bodyMedium, color = colors.onSurfaceVariant, textAlign = TextAlign.Center)
                Button(onClick = onDismiss, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), colors = ButtonDefaults.buttonColors(colors.socialAccent)) { Text("متوجه شدم") }
            }
        }
    }
}

/*
 * Supplies a ready-made button body holding a single Persian acknowledgement label. It is stored
 * as a value so callers can hand it straight to a button slot.
 */
/**
 * The RowScope receiver matches the Material3 Button content slot, and the 6 dp vertical padding
 * makes the label taller inside the button.
 */
internal val acknowledgeButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = "متوجه شدم",
        modifier = Modifier.padding(vertical = 6.dp)
    )
}
