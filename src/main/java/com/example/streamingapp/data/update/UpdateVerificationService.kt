/*
 * Verifies a downloaded APK against its manifest, once to finalize the partial download and again
 * before install.
 */
package com.example.streamingapp.data.update

import com.example.streamingapp.domain.update.UpdateManifest
import java.io.File

interface UpdateVerificationService {
    suspend fun verifyAndFinalize(
        partialFile: File,
        manifest: UpdateManifest,
    ): VerifiedUpdate

    suspend fun reverifyForInstall(
        file: File,
        manifest: UpdateManifest,
    ): VerifiedUpdate
}
