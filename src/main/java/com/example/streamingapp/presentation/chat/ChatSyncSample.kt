/*
 * Immutable snapshot of local and remote playback positions, a sequence number and state flags.
 */
package com.example.streamingapp.presentation.chat

/**
 * The elapsedMs default runs chatMonotonicMs() when each instance is constructed, so a sample
 * keeps that reading unless a time is passed explicitly.
 */
internal data class ChatSyncSample(
    val positionMs: Long,
    val bufferedPositionMs: Long,
    val durationMs: Long,
    val remotePositionMs: Long,
    val sequence: Long,
    val ready: Boolean,
    val authorityFresh: Boolean,
    val commandPending: Boolean,
    val personallyPaused: Boolean,
    val remotePlaying: Boolean,
    val preparing: Boolean = false,
    val cachedRecoveryReady: Boolean = false,
    val elapsedMs: Long = chatMonotonicMs(),
    val fastJoin: Boolean = false
)
