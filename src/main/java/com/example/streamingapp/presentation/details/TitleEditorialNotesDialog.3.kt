/*
 * Renders one editorial note as a dark rounded panel. Unless the note's spoiler field is "NONE", a
 * spoiler gate is shown first. Once revealed, a vertically scrolling column stacks the backdrop
 * header, ratings, sections and the NoteTechnical block. With carousel on, a horizontal chip row
 * lets the user jump between sections: each chip sets selected and asks the BringIntoViewRequester
 * at the same index to scroll its section into view. Without carousel, the chips and highlights
 * are dropped and the last two sections share one row. All local state is keyed on note.uid, so it
 * resets when a different note is passed.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.StarOutline
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import com.example.streamingapp.data.editorial.TitleEditorialNote
import com.example.streamingapp.presentation.components.MovieBoxImage

import kotlinx.coroutines.launch

/**
 * NoteInk fills the panel and is the fully opaque end of the backdrop gradient, so the image fades
 * into the surface. NoteLine draws the border and, at 40% alpha, the unselected chips.
 */
private val NoteInk = Color(0xFF090F1A)
private val NoteLine = Color(0xFF293147)
/**
 * NoteMuted, at 60% alpha, paints the small handle bar. NotePurple tints the spoiler icon.
 */
private val NoteMuted = Color(0xFFADB6D6)
private val NotePurple = Color(0xFFB468FF)

// Shows the note behind a spoiler gate; once revealed, lays out the backdrop header,
// optional section chips and the note sections.
@Composable
internal fun NotePage(
    note: TitleEditorialNote,
    carousel: Boolean,
    onDismiss: () -> Unit,
    onPlay: () -> Unit
) {
    // Because this is keyed on note.uid, switching to another note hides it again unless that
    // note's spoiler value is exactly "NONE". Any other value starts hidden.
    var revealed by remember(note.uid) { mutableStateOf(note.spoiler == "NONE") }
    val scope = rememberCoroutineScope()
    // There are five requesters, one per section in the fixed order summary, highlights, critics,
    // watch value, characterization. The chip index is used directly as the list index, so this
    // order must match the chip list below.
    val requesters = remember(note.uid) { List(5) { BringIntoViewRequester() } }
    // This is the index of the highlighted chip. It starts at 0 (summary) and changes only on chip
    // taps, not when the user scrolls by hand.
    var selected by remember(note.uid) { mutableIntStateOf(0) }
    val noteSurface = Modifier.fillMaxSize().testTag("editorial-note-page")
    Surface(
        noteSurface,
        shape = RoundedCornerShape(23.dp),
        color = NoteInk,
        contentColor = Color.White,
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
        border = BorderStroke(1.dp, NoteLine)
    ) {
        // While hidden, only the gate is composed, so nothing from the note, not even the backdrop
        // image, is requested until the user reveals it.
        if (!revealed) {
            Column(
                Modifier.padding(24.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(Icons.Outlined.VisibilityOff, null, tint = NotePurple)
                Text("این نوشته حاوی اسپویل است", Modifier.padding(16.dp))
                // Revealing only flips local state. It lasts until the composable leaves
                // composition or note.uid changes.
                Button(onClick = { revealed = true }) { Text("نمایش اسپویل") }
                TextButton(onClick = onDismiss) { Text("بستن") }
            }
        } else {
            // This vertical scroll is the container that bringIntoView moves when a chip is
            // tapped. Sections tagged with requesters must stay inside it.
            Column(
                Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(bottom = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(210.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The image gets a key built from note.uid and the title's backdrop URL, with
                    // the other arguments passed as null.
                    MovieBoxImage(
                        "note-back-${note.uid}",
                        null,
                        Modifier.fillMaxSize(),
                        null,
                        note.title.backdropUrl
                    )
                    // The gradient runs from 50% ink at the top to 70% in the middle to fully
                    // opaque at the bottom, so the header stays readable and the bottom edge
                    // matches the panel color.
                    Box(
                        Modifier
                            .fillMaxSize()
                            .background(
                                Brush.verticalGradient(
                                    listOf(
                                        NoteInk.copy(0.5f),
                                        NoteInk.copy(0.7f),
                                        NoteInk
                                    )
                                )
                            )
                    )
                    // This draws a 38 by 3 dp rounded bar centred 7 dp below the top edge, over
                    // the gradient.
                    Box(
                        Modifier
                            .align(Alignment.TopCenter)
                            .padding(top = 7.dp)
                            .width(38.dp)
                            .height(3.dp)
                            .background(NoteMuted.copy(0.6f), CircleShape)
                    )
                    // Left-to-right layout is forced for the header only. The rest of the page
                    // keeps the ambient layout direction.
                    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                        NoteHeader(note, onPlay)
                    }
                }
                NoteRatings(note.note)
                if (carousel) {
                    Row(
                        Modifier
                            .horizontalScroll(rememberScrollState())
                            .padding(horizontal = 10.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(5.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // These labels and icons repeat those passed to NoteSection below, and
                        // their positions map to requester indexes, so edits must be made in both
                        // places.
                        listOf(
                            Triple("خلاصه داستان", Icons.Outlined.Description, note.note.summary),
                            Triple("ویژگی‌ها", Icons.Outlined.StarOutline, note.note.highlights),
                            Triple(
                                "نظر منتقدان",
                                Icons.Outlined.ChatBubbleOutline,
                                note.note.critics
                            ),
                            Triple(
                                "ارزش تماشا",
                                Icons.Outlined.Visibility,
                                note.note.watchValue
                            ),
                            Triple(
                                "شخصیت‌پردازی",
                                Icons.Outlined.Groups,
                                note.note.characterization
                            )
                        ).forEachIndexed { index, item ->
                            if (!item.third.isNullOrBlank()) {
                                // Chips are skipped when the text is null or blank, but index
                                // still counts the full list. For example, with blank highlights
                                // the critics chip keeps index 2 and still targets requesters[2].
                                // The selected chip uses a stronger purple fill.
                                Surface(
                                    onClick = {
                                        selected = index
                                        // Scrolls the matching section into view.
                                        scope.launch { requesters[index].bringIntoView() }
                                    },
                                    shape = CircleShape,
                                    color = if (selected == index) Color(
                                        0xFF782AE6
                                    ) else NoteLine.copy(0.4f)
                                ) {
                                    Row(
                                        Modifier.padding(
                                            horizontal = 9.dp,
                                            vertical = 7.dp
                                        ),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        Icon(item.second, null, Modifier.size(12.dp))
                                        Spacer(Modifier.width(3.dp))
                                        Text(item.first, style = MaterialTheme.typography.labelSmall)
                                    }
                                }
                            }
                        }
                    }
                }
                // Summary is tied to requesters[0] in both layouts, and it is the section the
                // initial selection of 0 points at.
                NoteSection(
                    "خلاصه داستان",
                    Icons.Outlined.Description,
                    note.note.summary,
                    Modifier.bringIntoViewRequester(requesters[0])
                )
                // Highlights appear only in carousel mode. Otherwise requesters[1] is never
                // attached, and no chip exists to target it.
                if (carousel) NoteHighlights(
                    note.note.highlights,
                    Modifier.bringIntoViewRequester(requesters[1])
                )
                // In carousel mode the three remaining sections stack vertically, each tied to its
                // requester. The other branch attaches no requesters, which is fine because no
                // chips are shown.
                TitleNoteCardLayout(Modifier.padding(horizontal = 10.dp)) {
                    if (carousel) {
                        NoteSection(
                            "نظر منتقدان",
                            Icons.Outlined.ChatBubbleOutline,
                            note.note.critics,
                            Modifier.bringIntoViewRequester(requesters[2]),
                            spacing = 7.dp
                        )
                        NoteSection(
                            "ارزش تماشا",
                            Icons.Outlined.Visibility,
                            note.note.watchValue,
                            Modifier.bringIntoViewRequester(requesters[3]),
                            spacing = 7.dp
                        )
                        NoteSection(
                            "شخصیت‌پردازی",
                            Icons.Outlined.Groups,
                            note.note.characterization,
                            Modifier.bringIntoViewRequester(requesters[4]),
                            spacing = 7.dp
                        )
                    } else {
                        NoteSection("نظر منتقدان", Icons.Outlined.ChatBubbleOutline, note.note.critics, spacing = 7.dp)
                        // Watch value and characterization share this row and split its width
                        // 55/45 after the 7 dp gap. Modifier.weight is available only because they
                        // sit directly inside the Row.
                        Row(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(7.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            NoteSection(
                                "ارزش تماشا",
                                Icons.Outlined.Visibility,
                                note.note.watchValue,
                                Modifier.weight(0.55f),
                                spacing = 7.dp,
                            )
                            NoteSection(
                                "شخصیت‌پردازی",
                                Icons.Outlined.Groups,
                                note.note.characterization,
                                Modifier.weight(0.45f),
                                spacing = 7.dp,
                            )
                        }
                    }
                }
                // NoteTechnical comes last and has no requester, so no chip can scroll to it.
                NoteTechnical(note.note)
            }
        }
    }
}
