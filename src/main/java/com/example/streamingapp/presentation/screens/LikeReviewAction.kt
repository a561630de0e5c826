/*
 * Wraps a like vote as a no-argument callback that sends value 1 for the captured review and movie
 * to voteReview.
 */
package com.example.streamingapp.presentation.screens

import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.Review

internal class LikeReviewAction(
    private val viewModel: MainViewModel,
    private val movie: Movie,
    private val review: Review,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.voteReview(
            movieId = movie.id,
            reviewId = review.id,
            vote = 1,
        )
    }
}
