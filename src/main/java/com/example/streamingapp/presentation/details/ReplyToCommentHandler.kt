/*
 * Wraps a reply as a String-to-Unit function, fixing the movie and comment ids so the caller
 * passes only the text.
 */
package com.example.streamingapp.presentation.details

import com.example.streamingapp.domain.model.MovieComment

// Sends a reply body to the given comment of the movie.
internal class ReplyToCommentHandler(
  private val viewModel: MovieDetailsViewModel,
  private val movieId: String,
  private val comment: MovieComment
) : Function1<String, Unit> {
  override operator fun invoke(body: String) {
    viewModel.replyToComment(movieId, comment.id, body)
  }
}
