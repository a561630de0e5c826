/*
 * Bundles the chat and follow buttons' visibility, labels and enabled flags, plus an unfollow
 * flag.
 */
package com.example.streamingapp.presentation.chat.discovery

data class CompatibleActions(
    val showChat: Boolean,
    val chatLabel: String,
    val chatEnabled: Boolean,
    val followLabel: String,
    val followEnabled: Boolean,
    val unfollow: Boolean,
)
