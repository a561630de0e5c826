/*
 * A function object that forwards comment text and a Boolean completion callback to the view
 * model's publishRootComment.
 */
package com.example.streamingapp.presentation.details

private class PublishRootCommentAction(private val viewModel: PublicPlaylistViewModel) : (String, (Boolean) -> Unit) -> Unit {
    override fun invoke(text: String, callback: (Boolean) -> Unit) = viewModel.publishRootComment(text, callback)
}
