/*
 * Returns rateComment, bound to viewModel, taking a String and an Int.
 */
package com.example.streamingapp.presentation.details

internal fun collectionScreen11Part4Lambda1Lambda14Lambda5(viewModel: PublicPlaylistViewModel): (String, Int) -> Unit = viewModel::rateComment
