/*
 * Checks a downloaded APK against its manifest and the installed app, then makes it a read-only
 * final file. Both entry points run verifyFile on the IO dispatcher, checking size, hash,
 * inspection, package, version and signer in that order. On any failure the file is deleted and an
 * UpdateOperationException is thrown. Unexpected errors become INVALID_APK.
 */
package com.example.streamingapp.data.update

import com.example.streamingapp.domain.update.UpdateFailureReason
import com.example.streamingapp.domain.update.UpdateManifest
import java.io.File
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlin.coroutines.coroutineContext

class UpdateVerifier(
    private val inspector: ApkPackageInspector,
    private val updateDirectory: File,
    private val expectedCertificateSha256: String = UpdateSecurityConfig.DISTRIBUTION_CERTIFICATE_SHA256,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : UpdateVerificationService {
    override suspend fun verifyAndFinalize(
        partialFile: File,
        manifest: UpdateManifest,
    ): VerifiedUpdate = withContext(ioDispatcher) {
        try {
            verifyFile(partialFile, manifest)
            // The name embeds manifest.versionCode, so each version has one fixed path, which the
            // delete on the next line clears first.
            val finalFile = File(updateDirectory, "moviebox-update-${manifest.versionCode}.apk")
            finalFile.delete()
            moveAtomically(partialFile, finalFile)
            // ownerOnly false removes write permission for every user, not just the owner.
            finalFile.setWritable(false, false)
            VerifiedUpdate(manifest, finalFile, manifest.sha256)
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (exception: Exception) {
            partialFile.delete()
            // Specific reasons pass through unchanged, and any other error, such as an I/O
            // failure, becomes INVALID_APK.
            throw if (exception is UpdateOperationException) exception else {
                UpdateOperationException(UpdateFailureReason.INVALID_APK, exception)
            }
        }
    }

    override suspend fun reverifyForInstall(
        file: File,
        manifest: UpdateManifest,
    ): VerifiedUpdate = withContext(ioDispatcher) {
        try {
            verifyFile(file, manifest)
            VerifiedUpdate(manifest, file, manifest.sha256)
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (exception: Exception) {
            // Undoes the read-only flag set at finalize before deleting a file that no longer
            // verifies.
            file.setWritable(true, false)
            file.delete()
            throw if (exception is UpdateOperationException) exception else {
                UpdateOperationException(UpdateFailureReason.INVALID_APK, exception)
            }
        }
    }

    private suspend fun verifyFile(file: File, manifest: UpdateManifest) {
        // The cheap length check runs before hashing, so a missing file or any size difference
        // fails early.
        if (!file.isFile || file.length() != manifest.sizeBytes) {
            throw UpdateOperationException(UpdateFailureReason.SIZE_MISMATCH)
        }
        val actualHash = sha256(file)
        // The comparison is exact, so manifest.sha256 must be in the same lowercase hex that
        // sha256 produces.
        if (actualHash != manifest.sha256) {
            throw UpdateOperationException(UpdateFailureReason.HASH_MISMATCH)
        }
        val candidate = inspector.inspectArchive(file)
            ?: throw UpdateOperationException(UpdateFailureReason.INVALID_APK)
        val installed = inspector.inspectInstalled(manifest.packageName)
            ?: throw UpdateOperationException(UpdateFailureReason.INVALID_APK)
        if (candidate.packageName != manifest.packageName ||
            installed.packageName != manifest.packageName
        ) {
            throw UpdateOperationException(UpdateFailureReason.WRONG_PACKAGE)
        }
        // The candidate must equal the manifest version and exceed the installed one. For example,
        // with installed 41 and manifest 42, a candidate of 42 passes and a candidate of 41 fails.
        if (candidate.versionCode != manifest.versionCode ||
            candidate.versionCode <= installed.versionCode
        ) {
            throw UpdateOperationException(UpdateFailureReason.INVALID_VERSION)
        }
        // Set equality means each APK must have exactly this one signer, so an extra signer fails.
        val expectedSigners = setOf(expectedCertificateSha256)
        if (candidate.signerSha256 != expectedSigners ||
            installed.signerSha256 != expectedSigners
        ) {
            throw UpdateOperationException(UpdateFailureReason.SIGNATURE_MISMATCH)
        }
    }

    private suspend fun sha256(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().buffered().use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                // Checked once per 8192-byte read, so cancelling stops hashing even a large file
                // quickly.
                coroutineContext.ensureActive()
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        // Each byte becomes two lowercase hex digits, giving 64 characters.
        return digest.digest().joinToString("") { byte -> "%02x".format(byte) }
    }

    private fun moveAtomically(source: File, target: File) {
        try {
            // If an atomic move is unsupported, renameTo is tried instead, and its failure maps to
            // INVALID_APK.
            Files.move(source.toPath(), target.toPath(), StandardCopyOption.ATOMIC_MOVE)
        } catch (notSupported: AtomicMoveNotSupportedException) {
            if (!source.renameTo(target)) {
                throw UpdateOperationException(UpdateFailureReason.INVALID_APK)
            }
        }
    }
}
