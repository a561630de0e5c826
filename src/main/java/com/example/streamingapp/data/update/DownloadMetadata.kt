/*
 * Holds an update package's version code, download URL, SHA-256 string and byte size as one
 * immutable value.
 */
package com.example.streamingapp.data.update

import com.example.streamingapp.domain.update.UpdateManifest

data class DownloadMetadata(
    val versionCode: Long,
    val apkUrl: String,
    val sha256: String,
    val sizeBytes: Long,
) {
    companion object {
        /**
         * Copies the four matching fields straight from a manifest, with no checks.
         */
        fun from(manifest: UpdateManifest): DownloadMetadata = DownloadMetadata(
            versionCode = manifest.versionCode,
            apkUrl = manifest.apkUrl,
            sha256 = manifest.sha256,
            sizeBytes = manifest.sizeBytes,
        )
    }
}
