/*
 * Holds the playlist fields a caller may change; each defaults to null, so a caller sets only
 * those it needs.
 */
package com.example.streamingapp.data.remote

data class UpdatePlaylistRequest(val name: String? = null, val visibility: String? = null, val description: String? = null, val commentsEnabled: Boolean? = null)
