/*
 * Keeps saved playlist paging state in a ViewModel, so it survives configuration changes, as
 * Compose snapshot state, so readers recompose when entries, page or more-flag change.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel

import com.example.streamingapp.data.editorial.SavedPlaylistEntry

/**
 * Holds the saved playlist entries loaded so far, the last loaded page and
 * whether more pages remain.
 */
class SavedPlaylistSession : ViewModel() {
    val items = mutableStateListOf<SavedPlaylistEntry>()
    /**
     * Stays 0 until a page is stored.
     */
    var loadedPage by mutableIntStateOf(0)
    var hasMore by mutableStateOf(false)
}
