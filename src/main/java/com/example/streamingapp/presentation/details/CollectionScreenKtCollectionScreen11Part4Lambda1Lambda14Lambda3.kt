/*
 * Returns addCreatorPostComment, bound to viewModel, taking two non-null Strings.
 */
package com.example.streamingapp.presentation.details

internal fun collectionScreen11Part4Lambda1Lambda14Lambda3(viewModel: PublicPlaylistViewModel): (String, String) -> Unit = viewModel::addCreatorPostComment
