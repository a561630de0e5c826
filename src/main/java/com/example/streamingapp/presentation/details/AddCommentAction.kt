/*
 * A function object that passes a key and nullable text straight to the view model's addComment.
 */
package com.example.streamingapp.presentation.details

private class AddCommentAction(private val viewModel: PublicPlaylistViewModel) : (String, String?) -> Unit {
    override fun invoke(key: String, text: String?) = viewModel.addComment(key, text)
}
