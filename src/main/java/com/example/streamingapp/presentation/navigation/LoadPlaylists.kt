/*
 * Asks the main ViewModel to load playlists.
 */
package com.example.streamingapp.presentation.navigation

import com.example.streamingapp.presentation.screens.MainViewModel

private fun loadPlaylists(mainViewModel: MainViewModel) {
    mainViewModel.loadPlaylists()
}
