/*
 * Returns addCreatorPost, bound to viewModel; its second String may be null.
 */
package com.example.streamingapp.presentation.details

internal fun collectionScreen11Part4Lambda1Lambda14Lambda1(viewModel: PublicPlaylistViewModel): (String, String?) -> Unit = viewModel::addCreatorPost
