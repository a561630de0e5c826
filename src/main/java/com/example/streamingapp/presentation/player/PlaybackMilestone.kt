/*
 * Declares three fixed playback milestone constants for use elsewhere.
 */
package com.example.streamingapp.presentation.player

internal enum class PlaybackMilestone { PLAY, PROGRESS_25, PROGRESS_75 }
