/*
 * Holds optional stream addresses: an HLS link, fixed-resolution links and a secondary set without
 * 360p.
 */
package com.example.streamingapp.data.repository

/**
 * Absent keys stay null.
 */
internal data class StreamingUrlsJson(
    val hls: String? = null,
    val p1080: String? = null,
    val p720: String? = null,
    val p480: String? = null,
    val p360: String? = null,
    val secondaryHls: String? = null,
    val secondaryP1080: String? = null,
    val secondaryP720: String? = null,
    val secondaryP480: String? = null,
)
