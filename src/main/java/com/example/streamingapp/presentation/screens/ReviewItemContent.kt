/*
 * Adds one lazy-list item per review to the receiving LazyListScope. Each item is a full-width
 * CinematicCard with 16 dp horizontal padding around ReviewCardContent. The same state, viewModel
 * and movie go unchanged to every card, and because no key is given, items are identified by their
 * position in reviews.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.Review
import com.example.streamingapp.presentation.theme.CinematicCard

// One full-width card per review.
fun LazyListScope.reviewItems(
    reviews: List<Review>,
    state: State<*>,
    viewModel: MainViewModel,
    movie: Movie,
) {
    items(items = reviews) { review ->
        CinematicCard(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
        ) {
            ReviewCardContent(review, state, viewModel, movie)
        }
    }
}
