/*
 * Simulates an update download for scenario-driven testing: it reports progress in timed steps
 * against the manifest size, then writes a tiny placeholder into a .part file for a verifier to
 * finalize.
 */
package com.example.streamingapp.presentation.update

import com.example.streamingapp.data.update.UpdateDownloadService
import com.example.streamingapp.domain.update.UpdateManifest
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

private class FakeUpdateDownloader(
    private val directory: File,
    private val scenario: MockUpdateScenario
) : UpdateDownloadService {
    override suspend fun download(
        manifest: UpdateManifest,
        onProgress: (bytesRead: Long, totalBytes: Long) -> Unit
    ): File = withContext(Dispatchers.IO) {
        directory.mkdirs()
        val partial = File(directory, "moviebox-update-${manifest.versionCode}.apk.part")
        val steps = if (scenario == MockUpdateScenario.DOWNLOADING) 10 else 2
        repeat(steps) { index ->
            delay(40)
            // Multiplying before dividing keeps the last report exactly equal to sizeBytes; with
            // 1000 bytes and 10 steps it reports 100, 200, up to 1000.
            onProgress((index + 1L) * manifest.sizeBytes / steps, manifest.sizeBytes)
        }
        partial.writeBytes(byteArrayOf(1, 2, 3))
        partial
    }
}
