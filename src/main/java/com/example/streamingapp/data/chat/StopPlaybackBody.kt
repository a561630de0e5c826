/*
 * Request body for stopping playback; the reason defaults to closed_by_user.
 */
package com.example.streamingapp.data.chat

data class StopPlaybackBody(val reason: String = "closed_by_user")
