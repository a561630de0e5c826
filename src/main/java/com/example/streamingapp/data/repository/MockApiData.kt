/*
 * Holds the whole mock API payload, with each section empty or null when absent.
 */
package com.example.streamingapp.data.repository

import com.example.streamingapp.data.remote.CategoryDto
import com.example.streamingapp.data.remote.PlaylistsResponse

/**
 * title_details maps a string key to that title's extra details.
 */
internal data class MockApiData(
    val categories: List<CategoryDto> = emptyList(),
    val movies: List<MovieDto> = emptyList(),
    val playlists: PlaylistsResponse? = null,
    val title_details: Map<String, MockTitleDetails> = emptyMap()
)
