/*
 * Pairs a button label with the callback run when it is chosen.
 */
package com.example.streamingapp.presentation.components

data class MoviePosterAction(
    val label: String,
    val invoke: () -> Unit,
)
