/*
 * Renders an optional description that stays hidden behind a toggle when a spoiler level is set.
 * Otherwise it shows the text clipped to three lines, with a read-more toggle for long text.
 * Expansion state is remembered per text and spoiler pair.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow

@Composable
fun SpoilerManagedText(
    text: String?,
    spoiler: String?,
    modifier: Modifier = Modifier,
) {
    if (text.isNullOrBlank()) return

    // Collapses again whenever the text or the spoiler level changes.
    var expanded by remember(text, spoiler) { mutableStateOf(false) }
    // Blank, null or "NONE" all count as no spoiler.
    val hasSpoiler = !spoiler.isNullOrBlank() && spoiler != "NONE"
    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Spoiler text is not rendered at all until expanded, and expanded text drops the line
        // limit.
        if (!hasSpoiler || expanded) {
            Text(
                text = text,
                overflow = TextOverflow.Ellipsis,
                maxLines = if (expanded) Int.MAX_VALUE else 3,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // Long means over 160 characters or at least three newlines, i.e. four or more lines.
        val shouldShowToggle = hasSpoiler || text.length > 160 || text.count { it == '\n' } > 2
        if (shouldShowToggle) {
            TextButton(onClick = { expanded = !expanded }) {
                Text(
                    when {
                        // The label checks expansion first, then distinguishes "FULL" from any
                        // other spoiler level.
                        expanded -> "بستن توضیح"
                        hasSpoiler -> "نمایش توضیح (${if (spoiler == "FULL") "اسپویل" else "اسپویل محدود"})"
                        else -> "خواندن توضیح کامل"
                    },
                )
            }
        }
    }
}
