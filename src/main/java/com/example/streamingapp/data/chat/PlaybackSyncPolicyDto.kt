/*
 * Carries playback sync settings, with a default for every field so that a policy built without
 * arguments is complete.
 */
package com.example.streamingapp.data.chat

import com.google.gson.annotations.SerializedName

/**
 * Gson reads each annotated field from either its camelCase or its snake_case key and writes
 * camelCase, while driftMs and action are read only under their camelCase names.
 */
data class PlaybackSyncPolicyDto(
    val version: Int = 2,
    @SerializedName(value = "toleranceMs", alternate = ["tolerance_ms"]) val toleranceMs: Long = 5_000L,
    @SerializedName(value = "prefetchOffsetsMs", alternate = ["prefetch_offsets_ms"]) val prefetchOffsetsMs: List<Long> = listOf(10_000L, 15_000L, 20_000L),
    @SerializedName(value = "prefetchPositionsMs", alternate = ["prefetch_positions_ms"]) val prefetchPositionsMs: List<Long> = emptyList(),
    @SerializedName(value = "firstPlayPositionMs", alternate = ["first_play_position_ms"]) val firstPlayPositionMs: Long? = null,
    @SerializedName(value = "fallbackPositionsMs", alternate = ["fallback_positions_ms"]) val fallbackPositionsMs: List<Long> = emptyList(),
    val driftMs: Long = 0L,
    val action: String = "",
    val preserveRemotePlayback: Boolean = true,
)
