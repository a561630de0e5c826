/*
 * Immutable value pairing a kind and uid with an optional onlyRecipientUid, null by default.
 */
package com.example.streamingapp.presentation.chat

internal data class ChatShareSubject(
    val kind: String,
    val uid: String,
    val onlyRecipientUid: String? = null
)
