/*
 * Holds title picker state: uid, loaded catalog details, loading and playing flags, selected
 * episode uid and error message.
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.domain.model.MovieDetails

data class ChatTitlePickerState(
    val uid: String? = null,
    val catalog: MovieDetails? = null,
    val loading: Boolean = false,
    val playing: Boolean = false,
    val selectedEpisodeUid: String? = null,
    val error: String? = null
)
