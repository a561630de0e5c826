/*
 * Pairs the current playlist page state with the callback that loads more.
 */
package com.example.streamingapp.presentation.discovery

data class UserPlaylistBrowser(
    val state: UserPlaylistPageState,
    val load: () -> Unit,
)
