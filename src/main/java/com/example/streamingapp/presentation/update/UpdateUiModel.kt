/*
 * Holds what an update screen shows: text, up to two actions, and optional progress.
 */
package com.example.streamingapp.presentation.update

data class UpdateUiModel(
    val title: String,
    val detail: String,
    val primaryAction: UpdateUiAction? = null,
    val secondaryAction: UpdateUiAction? = null,
    val progress: Float? = null
)
