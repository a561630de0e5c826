/*
 * A function object that passes a key and an integer value straight to the view model's
 * rateComment.
 */
package com.example.streamingapp.presentation.details

private class RateCommentAction(private val viewModel: PublicPlaylistViewModel) : (String, Int) -> Unit {
    override fun invoke(key: String, value: Int) = viewModel.rateComment(key, value)
}
