/*
 * Adds one lazy-list row per movie comment, each a CommentCard followed by a divider inset 16 dp
 * on both sides. The card's like action is wired to the view model with the movie and comment ids,
 * and the profile and review-likes callbacks pass through unchanged.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.MovieComment

internal fun LazyListScope.commentItems(
    items: List<MovieComment>,
    commentsEnabled: Boolean,
    viewModel: MovieDetailsViewModel,
    movieId: String,
    onAuthorProfile: (String) -> Unit,
    onReviewLikes: (String) -> Unit,
    state: State<MovieDetailsUiState>,
) {
    items(items) { comment ->
        val isSubmittingComment = state.value.isSubmittingComment
        // The remember keys are viewModel, movieId and comment, so the card keeps the same like
        // function across recompositions until one of them changes. The card only supplies the
        // userId.
        val onLike = remember(viewModel, movieId, comment) {
            { userId: String ->
                viewModel.likeComment(
                    movieId = movieId,
                    commentId = comment.id,
                    userId = userId
                )
            }
        }
        CommentCard(
            comment = comment,
            commentsEnabled = commentsEnabled,
            isSubmittingComment = isSubmittingComment,
            onLike = onLike,
            onAuthorProfile = onAuthorProfile,
            onReviewLikes = onReviewLikes
        )
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = 16.dp)
        )
    }
}
