/*
 * Immutable bundle of display fields for one chat identity, keyed by stableKey.
 */
package com.example.streamingapp.presentation.chat

data class ChatIdentity(
    val stableKey: String,
    val imageUrl: String,
    val localImageKey: String,
    val title: String,
    val publicIdentifier: String,
    val status: String,
    val bio: String,
)
