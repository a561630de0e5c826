/*
 * Returns addComment, bound to viewModel; its second String may be null.
 */
package com.example.streamingapp.presentation.details

internal fun collectionScreen11Part4Lambda1Lambda14Lambda4(viewModel: PublicPlaylistViewModel): (String, String?) -> Unit = viewModel::addComment
