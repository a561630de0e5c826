/*
 * Builds a full-width lazy list item holding a text button. A click asks viewModel to load more
 * titles, and the button's label comes from collectionScreenLambda21.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal fun collectionScreen11Part4Lambda1Lambda13(viewModel: PublicPlaylistViewModel): @Composable LazyItemScope.() -> Unit = { TextButton(onClick = { viewModel.loadMoreTitles() }, modifier = Modifier.fillMaxWidth(), content = collectionScreenLambda21) }
