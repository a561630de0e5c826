/*
 * Immutable value where seekToMs and play default to null and speed defaults to 1, with an empty
 * prefetchTargetsMs list.
 */
package com.example.streamingapp.presentation.chat

internal data class ChatSyncDecision(
    val seekToMs: Long? = null,
    val play: Boolean? = null,
    val loading: Boolean = false,
    val speed: Float = 1f,
    val prefetchTargetMs: Long? = null,
    val preparationReady: Boolean = false,
    val prefetchTargetsMs: List<Long> = emptyList()
)
