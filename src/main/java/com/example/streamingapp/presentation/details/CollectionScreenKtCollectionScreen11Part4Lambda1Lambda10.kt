/*
 * Returns removeItem, bound to this viewModel, as a one-String callback.
 */
package com.example.streamingapp.presentation.details

internal fun collectionScreen11Part4Lambda1Lambda10(viewModel: PublicPlaylistViewModel): (String) -> Unit = viewModel::removeItem
