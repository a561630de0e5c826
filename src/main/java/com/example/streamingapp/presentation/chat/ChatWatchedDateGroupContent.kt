/*
 * Private holder classes, each with a composable LazyItemScope.invoke, render lazy list items. One
 * item is a watched-date group: a bold label over a horizontally scrolling row of poster cards.
 * The other is one indexed row of to-watch posters. Both pass the clicked movie's publicUid to
 * onStartPlayback.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

private class ChatWatchedDateGroupContent(
    private val group: ChatWatchedDateGroup,
    private val onStartPlayback: (String) -> Unit
) {
    @Composable
    fun LazyItemScope.invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(group.label, fontWeight = FontWeight.Bold)
            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Keying by publicUid keeps each card's state with its movie when the group's
                // items change. Two movies with the same publicUid in one group would clash as
                // keys.
                items(
                    items = group.items,
                    key = { movie -> movie.publicUid }
                ) { movie ->
                    ChatPosterCard(
                        movie = movie,
                        status = ChatMediaStatus.WATCHED,
                        modifier = Modifier.width(132.dp),
                        onClick = { onStartPlayback(movie.publicUid) }
                    )
                }
            }
        }
    }
}

/** One row of to-watch posters; a lone poster is padded with an empty slot of equal weight. */
private class ChatToWatchRowItem(
    private val rows: List<List<ChatToWatchItem>>,
    private val onStartPlayback: (String) -> Unit
) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        // index must lie within rows, or the lookup throws IndexOutOfBoundsException.
        val rowItems = rows[index]
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Every card gets weight 1f, so the cards in a row share its width equally, less the
            // 12.dp gaps.
            rowItems.forEach { item ->
                ChatPosterCard(
                    movie = item.movie,
                    status = item.status,
                    modifier = Modifier.weight(1f),
                    onClick = { onStartPlayback(item.movie.publicUid) }
                )
            }
            // A lone card would otherwise fill the whole width. The spacer keeps it at half the
            // width, the same size as a card in a full pair. An empty row shows nothing.
            if (rowItems.size == 1) {
                Spacer(Modifier.weight(1f))
            }
        }
    }
}

/** One watched day of the info page: its label and the day's posters. */
@Composable
internal fun LazyItemScope.ChatWatchedDateSection(group: ChatWatchedDateGroup, onStartPlayback: (String) -> Unit) =
    with(ChatWatchedDateGroupContent(group, onStartPlayback)) { invoke() }

/** One row of at most two to-watch posters on the info page. */
@Composable
internal fun LazyItemScope.ChatToWatchRow(row: List<ChatToWatchItem>, onStartPlayback: (String) -> Unit) =
    with(ChatToWatchRowItem(listOf(row), onStartPlayback)) { invoke(0) }
