package com.example.streamingapp.domain.model.chat

/**
 * Política de sincronización de reproducción del chat. Define la tolerancia de
 * sincronización (`toleranceMs`), las posiciones de prefetch (`prefetchPositionsMs`
 * y `prefetchOffsetsMs`), una primera reproducción opcional, las posiciones de
 * fallback y la acción asociada.
 */
data class ChatPlaybackSyncPolicy(
    val toleranceMs: Long = 5_000L,
    val prefetchOffsetsMs: List<Long> = listOf(10_000L, 15_000L, 20_000L),
    val prefetchPositionsMs: List<Long> = emptyList(),
    val firstPlayPositionMs: Long? = null,
    val fallbackPositionsMs: List<Long> = emptyList(),
    val action: String = "",
)
