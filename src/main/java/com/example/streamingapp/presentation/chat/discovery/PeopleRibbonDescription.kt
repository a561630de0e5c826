/*
 * Shows a titled horizontal row of people, where each tile has an avatar and a name of up to two
 * lines, and a tap opens that person's profile by uid. A custom pointer handler scrolls the
 * LazyRow through its list state. On each gesture it follows only the first pointer down, and
 * while horizontal travel since the press exceeds vertical travel, it applies each horizontal step
 * that the row's own scrolling has not already consumed to the list and consumes it.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import kotlin.math.abs

/**
 * Worked example: a press at (100,100) moves to (90,102). That gives dxTotal=-10 and dyTotal=2,
 * and dx=-10 is larger than 0.5 in size, so dispatchRawDelta(10) moves the row with the finger.
 * Steps of 0.5 px or less are skipped, but previous still advances. The loop stops when the
 * tracked pointer lifts or disappears. With requireUnconsumed=false, tracking starts even for
 * presses that are already consumed. Keying pointerInput on title restarts the handler when the
 * title changes. Keying items by uid requires uids to be unique within persons.
 */
@Composable
internal fun PeopleRibbon(title: String, persons: List<PeopleRibbonEntry>, onOpenProfile: (String) -> Unit) { val rowState = rememberLazyListState(); Column(verticalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) { Text(title, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(horizontal = 12.dp)); LazyRow(state = rowState, contentPadding = PaddingValues(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), modifier = Modifier.fillMaxWidth().pointerInput(title) { awaitEachGesture { val down = awaitFirstDown(requireUnconsumed = false); var previous = down.position; while (true) { val event = awaitPointerEvent(); val current = event.changes.firstOrNull { it.id == down.id } ?: break; if (!current.pressed) break; val dx = current.position.x - previous.x; val dxTotal = current.position.x - down.position.x; val dy = current.position.y - previous.y; val dyTotal = current.position.y - down.position.y; if (!current.isConsumed && abs(dxTotal) > abs(dyTotal) && abs(dx) > 0.5f) { rowState.dispatchRawDelta(-dx); current.consume() }; previous = current.position } } }) { items(persons, key = { it.uid }) { person -> Column(modifier = Modifier.width(76.dp).clickable { onOpenProfile(person.uid) }.semantics { contentDescription = "باز کردن پروفایل ${person.name}" }, horizontalAlignment = Alignment.CenterHorizontally) { Avatar(url = person.avatarUrl, modifier = Modifier.size(58.dp)); Text(person.name, maxLines = 2, style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(top = 6.dp)) } } } } }
