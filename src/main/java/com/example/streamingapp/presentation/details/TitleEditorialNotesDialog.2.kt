/*
 * Shows editorial notes in a near-full-height dialog where each note is one page of a horizontal
 * pager. Every page is drawn by TitleEditorialNotePage and gets the same dismiss and play
 * callbacks. A strip at the top holds a round close button. Clear boxes over that strip and over
 * the side margins close the dialog on tap. In carousel mode the margins are wider, so
 * neighbouring pages peek in, and up to six page dots are drawn below the pager.
 */
package com.example.streamingapp.presentation.details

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
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.coerceAtLeast
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.zIndex
import com.example.streamingapp.data.editorial.TitleEditorialNote

/**
 * Purple marks the current page dot, NoteLine fills the other dots and the close button, and
 * NoteMuted tints that button's border.
 */
private val NotePurple = Color(0xFFB468FF)

private val NoteLine = Color(0xFF293147)

private val NoteMuted = Color(0xFFADB6D6)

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
                    TitleEditorialNotePage(
                        note = notes[page],
                        carousel = carousel,
                        onDismiss = onDismiss,
                        onPlay = onPlay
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
