/*
 * Stands in for update verification, driven by the scenario: HASH_FAILURE discards the partial
 * file and fails with a hash mismatch, while every other scenario accepts the download without
 * checking it.
 */
package com.example.streamingapp.presentation.update

import com.example.streamingapp.data.update.UpdateOperationException
import com.example.streamingapp.data.update.UpdateVerificationService
import com.example.streamingapp.data.update.VerifiedUpdate
import com.example.streamingapp.domain.update.UpdateFailureReason
import com.example.streamingapp.domain.update.UpdateManifest
import java.io.File

private class FakeUpdateVerifier(
    private val directory: File,
    private val scenario: MockUpdateScenario
) : UpdateVerificationService {
    override suspend fun verifyAndFinalize(
        partialFile: File,
        manifest: UpdateManifest
    ): VerifiedUpdate {
        if (scenario == MockUpdateScenario.HASH_FAILURE) {
            partialFile.delete()
            throw UpdateOperationException(UpdateFailureReason.HASH_MISMATCH)
        }
        // Dropping the .part suffix gives the finalized name; the returned hash is copied from the
        // manifest, not computed from the file.
        val finalFile = File(directory, "moviebox-update-${manifest.versionCode}.apk")
        partialFile.renameTo(finalFile)
        return VerifiedUpdate(
            manifest = manifest,
            file = finalFile,
            sha256 = manifest.sha256
        )
    }

    /**
     * Reverification repeats no checks and returns the given file as it is.
     */
    override suspend fun reverifyForInstall(
        file: File,
        manifest: UpdateManifest
    ): VerifiedUpdate = VerifiedUpdate(manifest, file, manifest.sha256)
}
