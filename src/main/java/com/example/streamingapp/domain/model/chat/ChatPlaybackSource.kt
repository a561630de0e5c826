/*
 * Describes one playback source; all fields default, deliveryType to progressive.
 */
package com.example.streamingapp.domain.model.chat

data class ChatPlaybackSource(
    val logicalUri: String = "",
    val quality: String? = null,
    val label: String = "",
    val deliveryType: String = "progressive"
)
