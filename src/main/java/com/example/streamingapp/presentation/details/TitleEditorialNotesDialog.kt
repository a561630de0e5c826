/*
 * Defines file-private Compose colour constants, so only code in this same file can use them.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.ui.draw.clip
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.coerceAtLeast
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.zIndex
import com.example.streamingapp.data.editorial.TitleEditorialNote
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.StarOutline
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.LayoutDirection
import com.example.streamingapp.presentation.components.MovieBoxImage
import kotlinx.coroutines.launch
import androidx.compose.material.icons.outlined.Extension
import androidx.compose.material.icons.outlined.Psychology
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.outlined.Star
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Movie
import androidx.compose.material.icons.outlined.Public
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Translate
import com.example.streamingapp.data.editorial.TitleNoteFields
import androidx.compose.foundation.Canvas
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path

// Colour values used for the notes styling.

private val NoteInk = Color(0xFF090F1A)

private val NoteMuted = Color(0xFFADB6D6)

private val NotePurple = Color(0xFFB468FF)

private val NoteLine = Color(0xFF293147)

/*
 * Shows editorial notes in a near-full-height dialog where each note is one page of a horizontal
 * pager. Every page is drawn by NotePage and gets the same dismiss and play
 * callbacks. A strip at the top holds a round close button. Clear boxes over that strip and over
 * the side margins close the dialog on tap. In carousel mode the margins are wider, so
 * neighbouring pages peek in, and up to six page dots are drawn below the pager.
 */

/**
 * Purple marks the current page dot, NoteLine fills the other dots and the close button, and
 * NoteMuted tints that button's border.
 */



@Composable
fun TitleEditorialNotesDialog(
    notes: List<TitleEditorialNote>,
    carousel: Boolean,
    onDismiss: () -> Unit,
    onPlay: (String) -> Unit
) {
    // An empty list returns before any state is remembered, so no dialog appears and notes[index]
    // is never read on an empty list.
    if (notes.isEmpty()) return
    // The count is read through a lambda, so the pager follows a changed list size on
    // recomposition.
    val pagerState = rememberPagerState(pageCount = { notes.size })
    // The same inset pads the pager content and sets the width of the side tap strips, so the
    // strips cover only the margin, for example 26dp each in carousel mode.
    val horizontalInset = if (carousel) 26.dp else 12.dp
    val closeSlotHeight = 24.dp
    // Taps on the blank margins around the pager close the dialog.
    val blankInputDismissModifier = Modifier.pointerInput(onDismiss) {
        // onDismiss is the pointerInput key, so the detector restarts when a new callback is
        // passed.
        detectTapGestures(onTap = { onDismiss() })
    }

    // With the platform default width turned off, the column can span the whole window, and taps
    // outside its 94% height still dismiss.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnClickOutside = true,
            usePlatformDefaultWidth = false
        )
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.94f),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The weight gives the pager area all the height the dot row leaves over.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier.padding(top = closeSlotHeight).fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = horizontalInset),
                    pageSpacing = 12.dp,
                    key = { index -> notes[index].uid }
                ) { page ->
                    NotePage(
                        note = notes[page],
                        carousel = carousel,
                        onDismiss = onDismiss,
                        onPlay = { onPlay(notes[page].title.uid) }
                    )
                }

                // This strip is placed after the pager, so it lies above it and catches taps in
                // the top slot first.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(closeSlotHeight)
                        .then(blankInputDismissModifier)
                )
                // AbsoluteAlignment keeps this strip on the physical left even in right-to-left
                // layouts.
                Box(
                    modifier = Modifier
                        .align(AbsoluteAlignment.CenterLeft)
                        .fillMaxHeight()
                        .width(horizontalInset)
                        .then(blankInputDismissModifier)
                )
                Box(
                    modifier = Modifier
                        .align(AbsoluteAlignment.CenterRight)
                        .fillMaxHeight()
                        .width(horizontalInset)
                        .then(blankInputDismissModifier)
                )
                // The 48dp button is twice the slot height, so it overlaps the top of the pager.
                // Its right padding is 26 − 24 = 2dp in carousel mode, while 12 − 24 is clamped to
                // 0dp.
                IconButton(
                    onClick = onDismiss,
                    modifier = Modifier
                        .align(AbsoluteAlignment.TopRight)
                        .zIndex(1f)
                        .absolutePadding(right = (horizontalInset - closeSlotHeight).coerceAtLeast(0.dp))
                        .size(closeSlotHeight * 2)
                        .background(NoteLine, CircleShape)
                        .border(1.dp, NoteMuted.copy(alpha = 0.34f), CircleShape)
                ) {
                    // No content description is given, so screen readers read no label for the
                    // icon.
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = null,
                        tint = FlutterCineWhite,
                        modifier = Modifier.size(16.dp)
                    )
                }
            }

            // Dots appear only in carousel mode and only when there is more than one page to tell
            // apart.
            if (carousel && notes.size > 1) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .then(blankInputDismissModifier)
                        .padding(10.dp),
                    horizontalArrangement = Arrangement.spacedBy(7.dp, Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.Top
                ) {
                    // At most six dots are drawn; on a page with index 6 or higher, none of them
                    // is highlighted.
                    repeat(notes.size.coerceAtMost(6)) { dotIndex ->
                        Box(
                            modifier = Modifier
                                .size(6.dp)
                                .background(
                                    if (dotIndex == pagerState.currentPage) NotePurple else NoteLine,
                                    CircleShape
                                )
                        )
                    }
                }
            }
        }
    }
}

/*
 * Renders one editorial note as a dark rounded panel. Unless the note's spoiler field is "NONE", a
 * spoiler gate is shown first. Once revealed, a vertically scrolling column stacks the backdrop
 * header, ratings, sections and the NoteTechnical block. With carousel on, a horizontal chip row
 * lets the user jump between sections: each chip sets selected and asks the BringIntoViewRequester
 * at the same index to scroll its section into view. Without carousel, the chips and highlights
 * are dropped and the last two sections share one row. All local state is keyed on note.uid, so it
 * resets when a different note is passed.
 */

/**
 * NoteInk fills the panel and is the fully opaque end of the backdrop gradient, so the image fades
 * into the surface. NoteLine draws the border and, at 40% alpha, the unselected chips.
 */
/**
 * NoteMuted, at 60% alpha, paints the small handle bar. NotePurple tints the spoiler icon.
 */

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

/*
 * Turns a free-text note into a grid of cards. The text is split into lines and bullet markers are
 * stripped. Each remaining line becomes an evenly weighted cell with an icon and a tinted label.
 * Icons and tints come from two fixed four-entry lists indexed by the line's overall position, so
 * the styling repeats every four lines whatever the row layout. Null or blank input renders
 * nothing.
 */

// NoteHighlights lays out a note's lines as a bordered surface with a header
// and a grid of icon cards.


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

/*
 * Defines a shared note-card palette and a private composable that draws one note as a dark
 * rounded card: an icon-and-title header row above muted body text. The accent flag switches the
 * title to the smaller purple style and, unless a padding is passed, removes the card's horizontal
 * inset.
 */

/**
 * These colors are internal, so other files in the module can use the same palette; the border
 * draws this line color at 70% alpha.
 */

// Bordered, titled note card; nothing is drawn when the body is null or blank.
@Composable
private fun NoteSection(
    title: String,
    icon: ImageVector,
    body: String?,
    modifier: Modifier = Modifier,
    accent: Boolean = false,
    horizontalPadding: Dp = if (accent) 0.dp else 10.dp,
    spacing: Dp = 8.dp,
) {
    // A whitespace-only body such as " " also draws nothing, and after this check `body` is a
    // non-null String for the Text below.
    if (body.isNullOrBlank()) return
    // The padding comes before the Surface's own background and border, so it acts as an outer
    // margin: the card spans the full width minus `horizontalPadding` on each side.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = horizontalPadding, vertical = 5.dp),
        shape = RoundedCornerShape(12.dp),
        color = Color(0xFF101623),
        border = BorderStroke(1.dp, NoteLine.copy(alpha = .7f))
    ) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(spacing)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // The icon has no content description because it is decorative and the title text
                // carries the meaning.
                Icon(
                    icon,
                    contentDescription = null,
                    tint = NotePurple,
                    modifier = Modifier.size(19.dp)
                )
                Text(
                    title,
                    color = if (accent) NotePurple else Color.White,
                    fontWeight = FontWeight.Bold,
                    fontSize = if (accent) 12.sp else 15.sp
                )
            }
            // A 21sp line height on 12sp text spreads out multi-line bodies.
            Text(body, color = NoteMuted, fontSize = 12.sp, lineHeight = 21.sp)
        }
    }
}

/*
 * Renders a card of technical details for a title from a TitleNoteFields value. Each optional text
 * field that is present and not blank becomes one row with its own icon, a fixed label and the
 * field's text. The rows are gathered first, and the card is drawn only when at least one row
 * exists. The header carries a settings icon tinted with NotePurple, while every detail row uses
 * NoteMuted for its icon and both texts.
 */

// Colour constants and the technical-details note section, which lists the non-blank note fields.

@Composable
private fun NoteTechnical(fields: TitleNoteFields) {
    // Each field passes through takeIf, so both a null value and a blank value such as spaces are
    // dropped, and listOfNotNull removes those slots. The remaining rows keep the fixed order
    // written here. For example, if only language and cast are set, the list holds two triples,
    // with language first.
    val items = listOfNotNull(
        fields.country?.takeIf { it.isNotBlank() }
            ?.let { Triple("محصول", Icons.Outlined.Public, it) },
        fields.language?.takeIf { it.isNotBlank() }
            ?.let { Triple("زبان", Icons.Outlined.Translate, it) },
        fields.releaseDate?.takeIf { it.isNotBlank() }
            ?.let { Triple("تاریخ انتشار", Icons.Outlined.CalendarMonth, it) },
        fields.director?.takeIf { it.isNotBlank() }
            ?.let { Triple("کارگردان", Icons.Outlined.Movie, it) },
        fields.writer?.takeIf { it.isNotBlank() }
            ?.let { Triple("نویسنده", Icons.Outlined.Edit, it) },
        fields.cast?.takeIf { it.isNotBlank() }
            ?.let { Triple("بازیگران", Icons.Outlined.Groups, it) }
    )
    // With no usable fields the composable emits nothing, so even the card and its header are left
    // out rather than shown empty.
    if (items.isEmpty()) return

    Surface(
        modifier = Modifier.padding(10.dp),
        shape = RoundedCornerShape(12.dp),
        color = Color(0xFF101623),
        border = BorderStroke(1.dp, NoteLine)
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(9.dp)
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(7.dp),
                verticalAlignment = Alignment.Top
            ) {
                Icon(
                    Icons.Outlined.Settings,
                    null,
                    modifier = Modifier.size(18.dp),
                    tint = NotePurple
                )
                Text(
                    text = "جزئیات فنی",
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            // Each Triple is destructured into label, icon and value, so the order of the triple's
            // parts above must match this order.
            items.forEach { (label, icon, value) ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    Icon(
                        icon,
                        null,
                        modifier = Modifier.size(14.dp),
                        tint = NoteMuted
                    )
                    // The fixed 65.dp width keeps every value starting at the same horizontal
                    // position, whatever the label's length.
                    Text(
                        text = label,
                        modifier = Modifier.width(65.dp),
                        color = NoteMuted,
                        fontSize = 10.sp
                    )
                    // weight(1f) gives the value all the width left in the row, so long text such
                    // as a cast list wraps inside the card instead of pushing past it.
                    Text(
                        text = value,
                        modifier = Modifier.weight(1f),
                        color = NoteMuted,
                        fontSize = 10.sp
                    )
                }
            }
        }
    }
}

/*
 * Draws a bordered strip of outside ratings for one title, read from a TitleNoteFields value. Up
 * to three groups sit side by side in a fixed order: IMDb, then Rotten Tomatoes, then Letterboxd.
 * Each group appears only when its own score is non-null. Vote counts and the Rotten Tomatoes
 * sub-scores are nested inside their groups, so they render only when that group does. The two
 * file-private colors are shared by the border and the secondary captions.
 */

/**
 * Border color of the ratings strip.
 */
/**
 * Text color for the secondary captions: vote counts and the critic and audience labels.
 */

/**
 * File-private composable, so only code in this file can call it; it reads the note and keeps no
 * state of its own.
 */
@Composable
private fun NoteRatings(note: TitleNoteFields) {
    // The strip is emitted only when at least one of the four scores is set. A note with only vote
    // counts, or with everything null, draws nothing, not even the border.
    if (
        note.imdb != null ||
        note.letterboxd != null ||
        note.rtCritics != null ||
        note.rtAudience != null
    ) {
        // Ratings are always laid out left-to-right, whatever the app locale.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            // The horizontal padding comes before the border, so the frame is inset 10dp from each
            // side. The vertical padding comes after it, so that space lies inside the frame.
            // SpaceEvenly spreads however many groups are present, from one to three, across the
            // width.
            Row(
                modifier = Modifier
                    .padding(horizontal = 10.dp)
                    .fillMaxWidth()
                    .border(1.dp, NoteLine, RoundedCornerShape(12.dp))
                    .padding(vertical = 10.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The IMDb group depends only on imdb; when imdb is null, imdbVotes is never shown
                // even if it is set.
                note.imdb?.let {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(
                            text = "IMDb",
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Black,
                            color = Color.Black,
                            modifier = Modifier
                                .background(Color(0xFFF5C518), RoundedCornerShape(3.dp))
                                .padding(horizontal = 5.dp, vertical = 2.dp),
                        )
                        // The score is printed as is with an out-of-ten suffix, so 7.8 reads
                        // "7.8/10"; nothing here rounds it or checks its range.
                        Text(
                            text = "$it/10",
                            fontSize = 14.sp,
                            color = Color.White,
                            modifier = Modifier.padding(top = 6.dp),
                        )
                        // A null or blank vote string is skipped, so no empty caption line takes
                        // up space. The count is inserted unchanged between two fixed literal
                        // pieces.
                        note.imdbVotes?.takeIf { vote -> vote.isNotBlank() }?.let {
                            Text(
                                text = "\u0627\u0632 $it \u0631\u0623\u06cc",
                                color = NoteMuted,
                                fontSize = 9.sp,
                            )
                        }
                    }
                }
                // One column serves both Rotten Tomatoes scores and appears when either is set.
                // Its header row is drawn once, however many scores follow.
                if (note.rtCritics != null || note.rtAudience != null) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(7.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            RatingBrand("tomato")
                            Text(
                                "RottenTomatoes",
                                fontSize = 9.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Critics come before audience. Each triple carries the score, its
                            // caption and the brand key passed to RatingBrand. Entries with a null
                            // score are dropped, so with only rtAudience set a single sub-column
                            // appears.
                            listOf(
                                Triple(note.rtCritics, "\u0645\u0646\u062a\u0642\u062f\u0627\u0646", "tomato"),
                                Triple(note.rtAudience, "\u0645\u062e\u0627\u0637\u0628\u0627\u0646", "popcorn"),
                            ).forEach { (value, label, brand) ->
                                if (value != null) {
                                    Column(
                                        horizontalAlignment = Alignment.CenterHorizontally,
                                    ) {
                                        Row(
                                            horizontalArrangement = Arrangement.Start,
                                            verticalAlignment = Alignment.CenterVertically,
                                        ) {
                                            RatingBrand(brand)
                                            // The leading space separates the number from the
                                            // brand mark, so a value of 92 reads " 92%".
                                            Text(
                                                " $value%",
                                                fontSize = 12.sp,
                                            )
                                        }
                                        Text(
                                            label,
                                            color = NoteMuted,
                                            fontSize = 9.sp,
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
                // The Letterboxd group depends only on letterboxd; letterboxdVotes on its own
                // shows nothing.
                note.letterboxd?.let {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            RatingBrand("letterboxd")
                            Text(
                                "Letterboxd",
                                fontSize = 9.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                        // Same format as the IMDb score but out of five, so 3.9 reads "3.9/5".
                        Text(
                            text = "$it/5",
                            fontSize = 14.sp,
                            color = Color.White,
                        )
                        // Same blank check and the same literal pieces around the count as the
                        // IMDb vote line.
                        note.letterboxdVotes?.takeIf { vote -> vote.isNotBlank() }?.let {
                            Text(
                                text = "\u0627\u0632 $it \u0631\u0623\u06cc",
                                color = NoteMuted,
                                fontSize = 9.sp,
                            )
                        }
                    }
                }
            }
        }
    }
}

/*
 * Draws a small vector badge for a rating provider: three overlapping coloured circles for
 * "letterboxd", a red oval with a green leaf for "tomato", and a red cup under yellow circles for
 * any other value. Every shape is placed as a fraction of the canvas size, so the badge scales
 * with its 17 dp height.
 */

@Composable
private fun RatingBrand(
    provider: String,
) {
    // Only "letterboxd" gets a 25 dp width, which leaves room for three circles side by side;
    // every other provider is drawn on a 17 dp square.
    Canvas(
        modifier = Modifier.size(if (provider == "letterboxd") 25.dp else 17.dp, 17.dp),
    ) {
        when (provider) {
            "letterboxd" -> {
                // Centres start at 0.22 of the width and step by 0.28. On 25 dp they sit at 5.5,
                // 12.5 and 19.5, each with radius 0.30 × 17 = 5.1, so neighbouring circles
                // overlap.
                listOf(
                    Color(0xFFFF8000),
                    Color(0xFF00E054),
                    Color(0xFF40BCF4),
                ).forEachIndexed { index, color ->
                    drawCircle(
                        color = color,
                        radius = size.height * 0.30f,
                        center = Offset(size.width * (0.22f + index * 0.28f), size.height * 0.50f),
                    )
                }
            }
            "tomato" -> {
                // The oval fills the lower 80% of the height and leaves the top strip for the
                // leaf.
                drawOval(
                    color = Color(0xFFFF3021),
                    topLeft = Offset(0f, size.height * 0.2f),
                    size = Size(size.width, size.height * 0.8f),
                )
                // The leaf reaches down to 40% of the height, so it is drawn after the oval to sit
                // on top of it.
                val leaf = Path().apply {
                    moveTo(size.width * 0.50f, 0f)
                    lineTo(size.width * 0.30f, size.height * 0.40f)
                    lineTo(size.width * 0.80f, size.height * 0.16f)
                    lineTo(size.width * 0.20f, size.height * 0.16f)
                    close()
                }
                drawPath(leaf, color = Color(0xFF11994C))
            }
            else -> {
                // Any provider string that matches neither case, the empty string included, gets
                // this cup, which narrows from 12–88% of the width at the rim to 28–72% at the
                // base.
                val cup = Path().apply {
                    moveTo(size.width * 0.12f, size.height * 0.24f)
                    lineTo(size.width * 0.88f, size.height * 0.24f)
                    lineTo(size.width * 0.72f, size.height)
                    lineTo(size.width * 0.28f, size.height)
                    close()
                }
                drawPath(cup, color = Color(0xFFED2647))
                // The centres at 0.25, 0.50 and 0.75 of the width lie on the rim's height, so the
                // lower halves of the circles cover the cup's top edge.
                repeat(3) { index ->
                    drawCircle(
                        color = Color(0xFFFFE071),
                        radius = size.width * 0.22f,
                        center = Offset(size.width * (0.25f + index * 0.25f), size.height * 0.25f),
                    )
                }
                // This stroke is drawn last, so it lies over both the cup and the circles.
                drawLine(
                    color = Color.White,
                    start = Offset(size.width * 0.45f, size.height * 0.40f),
                    end = Offset(size.width * 0.48f, size.height * 0.90f),
                    strokeWidth = size.width * 0.10f,
                )
            }
        }
    }
}

/** The close icon's tint. */
private val FlutterCineWhite = Color.White

/**
 * The header over the note's backdrop: the title's poster, its name with year and IMDb rating, the
 * playlist the note belongs to, and a play button that calls [onPlay].
 */
@Composable
private fun NoteHeader(note: TitleEditorialNote, onPlay: () -> Unit) {
    Row(
        Modifier.fillMaxSize().padding(start = 16.dp, end = 16.dp, top = 24.dp, bottom = 12.dp),
        verticalAlignment = Alignment.Bottom,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        MovieBoxImage(
            "note-poster-${note.uid}",
            note.title.title,
            Modifier.width(92.dp).height(136.dp).clip(RoundedCornerShape(12.dp)),
            remoteUrl = note.title.posterUrl,
        )
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(note.title.title, color = Color.White, fontWeight = FontWeight.Bold, fontSize = 18.sp, maxLines = 2)
            val facts = listOfNotNull(
                note.title.year?.toString(),
                note.title.imdbRating?.let { "IMDb ${"%.1f".format(it)}" },
            ).joinToString(" · ")
            if (facts.isNotEmpty()) Text(facts, color = NoteMuted, fontSize = 12.sp)
            if (note.playlistTitle.isNotBlank()) Text(note.playlistTitle, color = NotePurple, fontSize = 12.sp, maxLines = 1)
        }
        IconButton(
            onClick = onPlay,
            modifier = Modifier.size(44.dp).background(NotePurple, CircleShape),
        ) {
            Icon(Icons.Default.PlayArrow, contentDescription = "پخش", tint = Color.White)
        }
    }
}
