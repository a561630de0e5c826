/*
 * Shows a title's cinematic fingerprint: its title and subtitle, then each group with one row per
 * dimension. In PERCENTAGES mode a row is the label and its strength as a whole percent; in CHART
 * mode the strength is drawn as a bar.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.CinematicFingerprint
import kotlin.math.roundToInt

@Composable
internal fun CinematicFingerprintSection(fingerprint: CinematicFingerprint, mode: FingerprintSectionMode) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(fingerprint.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        if (fingerprint.subtitle.isNotBlank()) {
            Text(fingerprint.subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        fingerprint.groups.forEach { group ->
            Text(group.label, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
            group.dimensions.forEach { dimension ->
                // Strength runs from 0 to 1; values outside it are clamped before display.
                val strength = dimension.strength.coerceIn(0f, 1f)
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(dimension.label, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
                    if (mode == FingerprintSectionMode.PERCENTAGES) {
                        Text("${(strength * 100).roundToInt()}٪", style = MaterialTheme.typography.bodySmall)
                    } else {
                        LinearProgressIndicator(progress = { strength }, modifier = Modifier.weight(1f).height(6.dp))
                    }
                }
            }
        }
    }
}
