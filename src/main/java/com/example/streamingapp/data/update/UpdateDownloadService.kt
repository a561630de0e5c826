/*
 * Suspending contract that turns an UpdateManifest into a File, reporting downloaded and total
 * bytes as it goes.
 */
package com.example.streamingapp.data.update

import com.example.streamingapp.domain.update.UpdateManifest
import java.io.File

interface UpdateDownloadService {
    suspend fun download(
        manifest: UpdateManifest,
        onProgress: (downloadedBytes: Long, totalBytes: Long) -> Unit,
    ): File
}
