/*
 * Pairs a version code with a local file path, serialized as JSON.
 */
package com.example.streamingapp.data.update

data class PendingInstall(
    val versionCode: Long,
    val filePath: String,
)
