/*
 * Holds optional primary and secondary stream address strings; every field defaults to null, so
 * any subset may be present.
 */
package com.example.streamingapp.domain.model

data class StreamingUrls(
    val hls: String? = null,
    val p1080: String? = null,
    val p720: String? = null,
    val p480: String? = null,
    val p360: String? = null,
    val secondaryHls: String? = null,
    val secondaryP1080: String? = null,
    val secondaryP720: String? = null,
    val secondaryP480: String? = null
)
