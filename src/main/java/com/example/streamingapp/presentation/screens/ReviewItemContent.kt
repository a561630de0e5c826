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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.Review
import com.example.streamingapp.presentation.theme.CinematicCard
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ThumbDown
import androidx.compose.material.icons.outlined.ThumbUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import com.example.streamingapp.presentation.theme.toPersianDigits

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

/**
 * One review: the author and rating, the text, and like and dislike votes with their counts. A
 * vote needs a signed-in user; the buttons are disabled otherwise.
 */
@Composable
internal fun ReviewCardContent(review: Review, state: State<*>, viewModel: MainViewModel, movie: Movie) {
    val signedIn = (state.value as? StreamingUiState)?.isLoggedIn == true
    val onLike = remember(viewModel, movie, review) { LikeReviewAction(viewModel, movie, review) }
    val onDislike = remember(viewModel, movie, review) { DislikeReviewAction(viewModel, movie, review) }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(review.userName, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            Text("${review.rating.toPersianDigits()}/۱۰", style = MaterialTheme.typography.labelMedium)
        }
        Text(review.body, style = MaterialTheme.typography.bodyMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onLike, enabled = signedIn) {
                Icon(Icons.Outlined.ThumbUp, "پسندیدن نقد")
                Text(" ${review.likes.toPersianDigits()}")
            }
            TextButton(onClick = onDislike, enabled = signedIn) {
                Icon(Icons.Outlined.ThumbDown, "نپسندیدن نقد")
                Text(" ${review.dislikes.toPersianDigits()}")
            }
        }
    }
}
