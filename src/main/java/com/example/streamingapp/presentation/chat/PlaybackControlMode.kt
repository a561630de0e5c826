/*
 * Enumerates three playback control modes; the constants carry no data or behavior.
 */
package com.example.streamingapp.presentation.chat

enum class PlaybackControlMode {
    PAIR, MULTI_HOST, MULTI_GUEST
}
