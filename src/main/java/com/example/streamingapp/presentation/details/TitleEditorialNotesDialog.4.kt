/*
 * Turns a free-text note into a grid of cards. The text is split into lines and bullet markers are
 * stripped. Each remaining line becomes an evenly weighted cell with an icon and a tinted label.
 * Icons and tints come from two fixed four-entry lists indexed by the line's overall position, so
 * the styling repeats every four lines whatever the row layout. Null or blank input renders
 * nothing.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Extension
import androidx.compose.material.icons.outlined.Psychology
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// NoteHighlights lays out a note's lines as a bordered surface with a header
// and a grid of icon cards.

private val NoteLine = Color(0xFF293147)
private val NotePurple = Color(0xFFB468FF)

@Composable
private fun NoteHighlights(text: String?, modifier: Modifier = Modifier) {
    // Null or whitespace-only text emits nothing at all, not even the empty bordered surface.
    if (text.isNullOrBlank()) return
    // Each line is trimmed, one leading "•" is removed, and the line is trimmed again; empty
    // results are dropped. For example, " • Fast \n\n•Smart" yields ["Fast", "Smart"].
    val lines = text.lines().map { it.trim().removePrefix("•").trim() }.filter { it.isNotEmpty() }
    val icons = listOf(Icons.Outlined.Psychology, Icons.Outlined.Extension, Icons.Outlined.Schedule, Icons.Outlined.Visibility)
    // Must stay index-aligned with icons and keep the same length, because both lists are indexed
    // by the same wrapped position.
    val tints = listOf(NotePurple, Color(0xFF5284FF), Color(0xFF51E8BA), NotePurple)
    Surface(
        modifier = modifier.padding(horizontal = 10.dp, vertical = 5.dp),
        shape = RoundedCornerShape(12.dp),
        color = Color(0xFF101623),
        border = BorderStroke(1.dp, NoteLine),
    ) {
        Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Outlined.Star, null, modifier = Modifier.size(19.dp), tint = NotePurple)
                Text("ویژگی‌های برجسته", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
            // The first four lines go two per row, the rest four per row.
            val topRows = lines.take(4).chunked(2)
            val restRows = lines.drop(4).chunked(4)
            (topRows + restRows).fold(0) { counter, rowItems ->
                Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.Top) {
                    rowItems.forEachIndexed { index, line ->
                        val itemIndex = counter + index
                        // weight(1f) splits the row evenly among its own items. A final row of two
                        // lines therefore gives each cell half the width, not a quarter.
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .border(1.dp, NoteLine, RoundedCornerShape(9.dp))
                                .padding(horizontal = 5.dp, vertical = 9.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(7.dp),
                        ) {
                            Icon(
                                icons[itemIndex % icons.size],
                                contentDescription = null,
                                modifier = Modifier.size(25.dp),
                                tint = tints[itemIndex % tints.size],
                            )
                            Text(line, color = tints[itemIndex % tints.size], fontSize = 10.sp, textAlign = TextAlign.Center, lineHeight = 17.sp)
                        }
                    }
                }
                // This sum is returned from the fold lambda and becomes the next row's starting
                // counter.
                counter + rowItems.size
            }
        }
    }
}
