/*
 * Drives the in-app update lifecycle as a state machine published through a StateFlow: fetching a
 * manifest, downloading, verifying, asking for install permission, launching the installer and
 * reconciling once the app is back in front. Work runs in coroutines on the injected scope, and
 * one shared operation job means that starting a check, download or install cancels whatever was
 * running before. Lasting progress is kept in the state store: attempt times, the validated
 * manifest, the pending install and dismissal of optional notices. Callers collect state and
 * externalActions, call initialize once, and call onExternalFlowReturned after an installer or
 * settings screen hands control back.
 */
package com.example.streamingapp.presentation.update

import com.example.streamingapp.data.update.PendingInstall
import com.example.streamingapp.data.update.UpdateDownloadService
import com.example.streamingapp.data.update.UpdateOperationException
import com.example.streamingapp.data.update.UpdateStateStore
import com.example.streamingapp.data.update.UpdateVerificationService
import com.example.streamingapp.data.update.VerifiedUpdate
import com.example.streamingapp.domain.update.UpdateAvailability
import com.example.streamingapp.domain.update.UpdateExternalAction
import com.example.streamingapp.domain.update.UpdateFailureReason
import com.example.streamingapp.domain.update.UpdateManifest
import com.example.streamingapp.domain.update.UpdateManifestException
import com.example.streamingapp.domain.update.UpdateRepository
import com.example.streamingapp.domain.update.UpdateState
import com.example.streamingapp.domain.update.UpdateTrustPolicy
import com.example.streamingapp.domain.update.UpdateVersionPolicy
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Version code, version name and permission are lambdas read on each use, so a newly installed
 * version is seen without rebuilding the coordinator; by default pendingFileValidator accepts
 * every file.
 */
class UpdateCoordinator(
    private val repository: UpdateRepository,
    private val downloader: UpdateDownloadService,
    private val verifier: UpdateVerificationService,
    private val stateStore: UpdateStateStore,
    private val installedVersionCode: () -> Long,
    private val installedVersionName: () -> String,
    private val permissionRequired: () -> Boolean,
    private val scope: CoroutineScope,
    private val clockMillis: () -> Long = System::currentTimeMillis,
    private val manifestValidator: (UpdateManifest) -> Boolean =
        UpdateTrustPolicy.production()::isValidManifest,
    private val pendingFileValidator: (File) -> Boolean = { true }
) {
    private val mutableState = MutableStateFlow<UpdateState>(UpdateState.Idle)
    val state: StateFlow<UpdateState> = mutableState.asStateFlow()

    // Buffered, so sending an action rarely suspends the operation; each action reaches exactly
    // one receiver.
    private val actionChannel = Channel<UpdateExternalAction>(Channel.BUFFERED)
    val externalActions: ReceiveChannel<UpdateExternalAction> = actionChannel

    // Shared across operations: the last trusted manifest, the file that passed verification, and
    // the running job.
    private var currentManifest: UpdateManifest? = null
    private var verifiedUpdate: VerifiedUpdate? = null
    private var operation: Job? = null

    // The pending install is reconciled first, then the cached manifest is restored, then an
    // automatic check runs.
    fun initialize() {
        reconcilePendingInstall()
        val manifest = stateStore.loadValidatedManifest()
        // A stored manifest that fails the trust policy is deleted; a trusted one that is not
        // newer stays stored but is not offered.
        if (manifest != null && !manifestValidator(manifest)) {
            stateStore.clearValidatedManifest()
        } else if (manifest != null && manifest.versionCode > installedVersionCode()) {
            currentManifest = manifest
            mutableState.value = UpdateState.UpdateAvailable(manifest)
        }
        // Skipped when the last attempt was less than a day ago.
        check(manual = false)
    }

    // Example: a last attempt at time T and an automatic call at T plus 23 hours returns at once;
    // manual or force skips the throttle.
    fun check(manual: Boolean, force: Boolean = false) {
        val now = clockMillis()
        if (!manual && !force &&
            now - stateStore.lastAttemptMillis < AUTO_CHECK_INTERVAL_MILLIS
        ) return
        operation?.cancel()
        operation = scope.launch {
            // The attempt time is recorded before fetching, so a failing automatic check also
            // waits a full interval.
            stateStore.lastAttemptMillis = now
            // Only manual checks show Checking, leaving background checks invisible until they
            // finish.
            if (manual) mutableState.value = UpdateState.Checking
            try {
                val manifest = repository.fetchManifest()
                if (!manifestValidator(manifest)) {
                    throw UpdateManifestException(UpdateFailureReason.UNTRUSTED_ORIGIN)
                }
                stateStore.lastSuccessMillis = clockMillis()
                stateStore.saveValidatedManifest(manifest)
                currentManifest = manifest
                mutableState.value = when (
                    UpdateVersionPolicy.compare(manifest.versionCode, installedVersionCode())
                ) {
                    UpdateAvailability.AVAILABLE -> UpdateState.UpdateAvailable(manifest)
                    UpdateAvailability.CURRENT,
                    UpdateAvailability.OLDER ->
                        UpdateState.UpToDate(
                            versionCode = installedVersionCode(),
                            versionName = installedVersionName()
                        )
                }
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (exception: Exception) {
                // A manual failure is shown with its manifest reason or NETWORK; a background
                // failure keeps any known offer and otherwise falls back to Idle.
                if (manual) {
                    mutableState.value = UpdateState.Failed(
                        reason = (exception as? UpdateManifestException)?.reason
                            ?: UpdateFailureReason.NETWORK,
                        canRetry = true,
                        manifest = currentManifest
                            ?.takeIf { it.versionCode > installedVersionCode() }
                    )
                } else if (currentManifest == null) {
                    mutableState.value = UpdateState.Idle
                }
            }
        }
    }

    // Uses the remembered manifest, else the one in the current offer, else does nothing.
    fun startDownload() {
        val manifest = currentManifest
            ?: (mutableState.value as? UpdateState.UpdateAvailable)?.manifest
            ?: return
        operation?.cancel()
        operation = scope.launch {
            try {
                mutableState.value = UpdateState.Downloading(
                    manifest = manifest,
                    downloadedBytes = 0,
                    totalBytes = manifest.sizeBytes
                )
                // Each progress callback replaces the state with new byte counts.
                val file = downloader.download(manifest) { downloaded, total ->
                    mutableState.value = UpdateState.Downloading(
                        manifest = manifest,
                        downloadedBytes = downloaded,
                        totalBytes = total
                    )
                }
                mutableState.value = UpdateState.Verifying(manifest)
                val verified = verifier.verifyAndFinalize(file, manifest)
                // Set only after verification succeeds, so requestInstall never sees an unverified
                // file.
                verifiedUpdate = verified
                mutableState.value = UpdateState.ReadyToInstall(manifest)
            } catch (_: CancellationException) {
                // A cancelled download returns to the offer instead of reporting a failure.
                mutableState.value = UpdateState.UpdateAvailable(manifest)
            } catch (exception: Exception) {
                // Other errors keep the manifest so retry can start the download again.
                mutableState.value = UpdateState.Failed(
                    reason = (exception as? UpdateOperationException)?.reason
                        ?: UpdateFailureReason.DOWNLOAD_FAILED,
                    canRetry = true,
                    manifest = manifest
                )
            }
        }
    }

    // The cancelled download coroutine catches the cancellation and returns to the offer.
    fun cancelDownload() {
        operation?.cancel()
    }

    fun retry() {
        // Routing: an installer launch failure with a verified file retries the install without
        // downloading; any failure carrying a manifest downloads again; otherwise a manual check
        // runs.
        val failed = mutableState.value as? UpdateState.Failed ?: return
        when {
            failed.reason == UpdateFailureReason.INSTALL_LAUNCH_FAILED &&
                verifiedUpdate != null -> requestInstall()
            failed.manifest != null -> startDownload()
            else -> check(manual = true)
        }
    }

    fun requestInstall() {
        val verified = verifiedUpdate ?: return
        operation?.cancel()
        operation = scope.launch {
            try {
                // The file is checked again right before any install request, and a failure here
                // ends in Failed.
                verifier.reverifyForInstall(verified.file, verified.manifest)
                // No pending install is saved yet; onExternalFlowReturned resumes once the
                // permission is granted.
                if (permissionRequired()) {
                    mutableState.value =
                        UpdateState.InstallPermissionRequired(verified.manifest)
                    actionChannel.send(UpdateExternalAction.OpenInstallPermission)
                    return@launch
                }
                // Saved before the installer action so reconcilePendingInstall can later tell
                // whether the install took effect.
                stateStore.savePendingInstall(
                    PendingInstall(verified.manifest.versionCode, verified.file.absolutePath)
                )
                mutableState.value = UpdateState.LaunchingInstaller(verified.manifest)
                actionChannel.send(UpdateExternalAction.LaunchInstaller(verified.file))
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (exception: Exception) {
                mutableState.value = UpdateState.Failed(
                    reason = (exception as? UpdateOperationException)?.reason
                        ?: UpdateFailureReason.INSTALL_LAUNCH_FAILED,
                    canRetry = true,
                    manifest = verified.manifest
                )
            }
        }
    }

    // Back from the permission screen, the install is retried only if permission is no longer
    // required; otherwise the pending install is reconciled.
    fun onExternalFlowReturned() {
        if (mutableState.value is UpdateState.InstallPermissionRequired) {
            if (!permissionRequired()) {
                requestInstall()
            }
            return
        }
        reconcilePendingInstall()
    }

    fun onExternalActionLaunchFailed() {
        // Retry is possible only when some manifest is known.
        val manifest = verifiedUpdate?.manifest ?: currentManifest
        mutableState.value = UpdateState.Failed(
            reason = UpdateFailureReason.INSTALL_LAUNCH_FAILED,
            canRetry = manifest != null,
            manifest = manifest
        )
    }

    // Example: a pending versionCode of 42 needs a file named moviebox-update-42.apk; if installed
    // code is 42 or more the files are deleted and UpToDate is shown, otherwise the offer is
    // restored.
    fun reconcilePendingInstall() {
        val pending = stateStore.loadPendingInstall() ?: return
        val file = File(pending.filePath)
        if (!pendingFileValidator(file) ||
            file.name != "moviebox-update-${pending.versionCode}.apk"
        ) {
            stateStore.clearPendingInstall()
            return
        }
        val installedCode = installedVersionCode()
        if (installedCode >= pending.versionCode) {
            cleanupUpdateArtifacts(file.parentFile)
            stateStore.clearPendingInstall()
            verifiedUpdate = null
            val validated = stateStore.loadValidatedManifest()
                ?.takeIf { it.versionCode == installedCode }
            mutableState.value = UpdateState.UpToDate(
                versionCode = installedCode,
                versionName = validated?.versionName ?: installedVersionName()
            )
            return
        }
        // The offer is restored only from a trusted manifest for the exact pending version whose
        // file still exists.
        val manifest = stateStore.loadValidatedManifest()
            ?.takeIf(manifestValidator)
            ?.takeIf { it.versionCode == pending.versionCode }
        if (manifest == null || !file.isFile) {
            stateStore.clearPendingInstall()
            return
        }
        currentManifest = manifest
        // Rebuilt from the manifest hash; requestInstall checks the file again before use.
        verifiedUpdate = VerifiedUpdate(manifest, file, manifest.sha256)
        mutableState.value = UpdateState.ReadyToInstall(manifest)
    }

    fun dismissOptionalNotice() {
        val manifest = currentManifest ?: return
        // Mandatory updates cannot be dismissed.
        if (manifest.mandatory) return
        stateStore.dismissedVersionCode = manifest.versionCode
        stateStore.dismissedAtMillis = clockMillis()
    }

    fun shouldShowOptionalNotice(): Boolean {
        val manifest = (mutableState.value as? UpdateState.UpdateAvailable)?.manifest
            ?: return false
        if (manifest.mandatory) return false
        // Example: after dismissing version 42 at time T, its notice stays hidden until T plus 24
        // hours, while version 43 shows at once.
        return stateStore.dismissedVersionCode != manifest.versionCode ||
            clockMillis() - stateStore.dismissedAtMillis >= OPTIONAL_DISMISS_MILLIS
    }

    private fun cleanupUpdateArtifacts(directory: File?) {
        // A null directory or failed listing gives an empty list; both finished and partial
        // downloads match the pattern.
        directory?.listFiles()
            .orEmpty()
            .filter { it.name.matches(Regex("moviebox-update-[0-9]+\\.apk(?:\\.part)?")) }
            .forEach { file ->
                file.setWritable(true, false)
                file.delete()
            }
    }

    companion object {
        /**
         * 24 hours in milliseconds, 86,400,000, for both the check throttle and the dismissal
         * period.
         */
        const val AUTO_CHECK_INTERVAL_MILLIS = 24L * 60L * 60L * 1000L
        const val OPTIONAL_DISMISS_MILLIS = 24L * 60L * 60L * 1000L
    }
}
