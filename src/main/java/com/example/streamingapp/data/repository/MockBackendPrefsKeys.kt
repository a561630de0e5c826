/*
 * Declares a file-private store name and three keys for JSON playlists, items and progress.
 */
package com.example.streamingapp.data.repository

private const val PREFS_NAME = "mock_backend"
private const val KEY_PLAYLISTS_JSON = "playlists_json"
private const val KEY_PLAYLIST_ITEMS_JSON = "playlist_items_json"
private const val KEY_PROGRESS_JSON = "progress_json"
