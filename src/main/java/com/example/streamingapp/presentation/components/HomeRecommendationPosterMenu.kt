/*
 * The entries of a recommendation poster's "⋯" menu: play, details, like, not interested and more
 * like this, in the order recommendationPosterActions gives them. Choosing one closes the menu
 * first, then runs the action.
 */
package com.example.streamingapp.presentation.components

import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.example.streamingapp.domain.model.RecommendationItem

@Composable
internal fun HomeRecommendationPosterMenu(
    item: RecommendationItem,
    onPlay: () -> Unit,
    onDetails: () -> Unit,
    onLike: () -> Unit,
    onReject: () -> Unit,
    onMoreLikeThis: () -> Unit,
    onDismiss: () -> Unit,
) {
    recommendationPosterActions(onPlay, onDetails, onLike, onReject, onMoreLikeThis).forEach { action ->
        DropdownMenuItem(
            text = { Text(action.label) },
            onClick = {
                onDismiss()
                action.invoke()
            },
        )
    }
}
