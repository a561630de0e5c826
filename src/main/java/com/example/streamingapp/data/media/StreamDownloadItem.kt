/*
 * Holds one download's progress snapshot with its metadata; contentLength defaults to -1 and
 * stopReason to 0.
 */
package com.example.streamingapp.data.media

data class StreamDownloadItem(
    val id: String,
    val metadata: StreamDownloadMetadata,
    val state: Int,
    val percentDownloaded: Float,
    val bytesDownloaded: Long,
    val contentLength: Long = -1L,
    val stopReason: Int = 0,
)
