/*
 * Draws the movie's user-review section: a heading, then, only for a logged-in user, a form for
 * writing a review. The rating, the review text and the UI state live in holders owned by the
 * caller. This composable only reads and writes them through the private helpers at the end of the
 * file, so typing or picking a chip changes the caller's state and triggers recomposition.
 * Submitting passes the movie id, the current rating and the current text to
 * MainViewModel.createReview.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.presentation.theme.CinematicButton

/**
 * The state holders are passed in rather than remembered here, so their values last as long as the
 * caller keeps them.
 */
@Composable
internal fun LazyItemScope.MovieDetailsReviewFormItem(
    viewModel: MainViewModel,
    movie: Movie,
    stateDelegate: State<StreamingUiState>,
    ratingDelegate: MutableIntState,
    reviewBodyDelegate: MutableState<String>,
) {
    Text(
        text = "نقدهای کاربران",
        style = MaterialTheme.typography.titleLarge,
        fontWeight = FontWeight.Bold,
    )
    Spacer(modifier = Modifier.height(6.dp))
    // Reading the state value here means the form appears or disappears on recomposition when the
    // login flag changes.
    if (uiStateOf(stateDelegate).isLoggedIn) {
        // Rating picker, 10 down to 6
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Each chip is selected only when the stored rating equals its number. If the holder
            // contains any value outside 6 to 10, no chip shows as selected, yet that value is
            // still what gets submitted.
            FilterChip(
                selected = ratingOf(ratingDelegate) == 10,
                onClick = { setRating(ratingDelegate, 10) },
                label = { Text("10") },
            )
            FilterChip(
                selected = ratingOf(ratingDelegate) == 9,
                onClick = { setRating(ratingDelegate, 9) },
                label = { Text("9") },
            )
            FilterChip(
                selected = ratingOf(ratingDelegate) == 8,
                onClick = { setRating(ratingDelegate, 8) },
                label = { Text("8") },
            )
            FilterChip(
                selected = ratingOf(ratingDelegate) == 7,
                onClick = { setRating(ratingDelegate, 7) },
                label = { Text("7") },
            )
            FilterChip(
                selected = ratingOf(ratingDelegate) == 6,
                onClick = { setRating(ratingDelegate, 6) },
                label = { Text("6") },
            )
        }
        Spacer(modifier = Modifier.height(8.dp))
        // The field shows the holder's value and writes every edit back, so the text survives
        // recomposition while the caller keeps the holder.
        OutlinedTextField(
            value = reviewBodyOf(reviewBodyDelegate),
            onValueChange = { setReviewBody(reviewBodyDelegate, it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("متن کوتاه نقد یا دیدگاه") },
        )
        Spacer(modifier = Modifier.height(8.dp))
        // The button sends whatever rating and text the holders contain at click time and does not
        // reset them afterwards. It stays disabled while the text is empty or only whitespace,
        // such as three spaces.
        CinematicButton(
            label = "ارسال",
            onClick = {
                viewModel.createReview(
                    movieId = movie.id,
                    rating = ratingOf(ratingDelegate),
                    body = reviewBodyOf(reviewBodyDelegate),
                )
            },
            enabled = reviewBodyOf(reviewBodyDelegate).isNotBlank(),
        )
    }
}

// Reads and writes of the screen's delegated state holders.
private fun uiStateOf(state: State<StreamingUiState>): StreamingUiState = state.value

private fun ratingOf(state: MutableIntState): Int = state.intValue

private fun setRating(
    state: MutableIntState,
    value: Int,
) {
    state.intValue = value
}

private fun reviewBodyOf(state: MutableState<String>): String = state.value

private fun setReviewBody(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}
