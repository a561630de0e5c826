/*
 * Holds one start flag, read from either a camelCase or a snake_case JSON key.
 */
package com.example.streamingapp.data.chat

import com.google.gson.annotations.SerializedName

data class PlaybackSyncStartDto(
    @SerializedName("waitForPeer", alternate = ["wait_for_peer"])
    val waitForPeer: Boolean = false,
)
