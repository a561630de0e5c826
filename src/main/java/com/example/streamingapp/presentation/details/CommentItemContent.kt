/*
 * Draws one comment row of a lazy list: the row index picks a comment from items, and that comment
 * is shown inside a full-width card.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.MovieComment
import com.example.streamingapp.presentation.theme.CinematicCard

class CommentItemContent(
    private val items: List<MovieComment>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val comment = items[index]
        // 16 dp keeps the card off the side edges, and 6 dp above and below each card leaves 12 dp
        // between neighbouring cards.
        CinematicCard(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
            CommentCard(comment)
        }
    }
}
