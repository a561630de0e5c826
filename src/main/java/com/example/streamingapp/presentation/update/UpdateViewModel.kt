/*
 * Bridges the UI to an UpdateCoordinator that owns the update state machine: the constructor wires
 * the repository, downloader, verifier and state store into it, adding a manifest trust check and
 * an APK location check. Most public methods forward straight to the coordinator, whose state flow
 * and external-action channel are re-exposed, while intentFor turns each action into an Intent.
 * Automatic and configuration-driven checks are skipped while a download, verification or install
 * hand-off is under way.
 */
package com.example.streamingapp.presentation.update

import android.content.Intent
import android.os.SystemClock

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.streamingapp.data.update.AndroidNetworkAccessPolicy
import com.example.streamingapp.data.update.PreferencesUpdateStateStore
import com.example.streamingapp.data.update.UpdateDownloadService
import com.example.streamingapp.data.update.UpdateInstallGateway
import com.example.streamingapp.data.update.UpdateVerificationService
import com.example.streamingapp.domain.update.UpdateExternalAction
import com.example.streamingapp.domain.update.UpdateOriginConfiguration
import com.example.streamingapp.domain.update.UpdateOriginRegistry
import com.example.streamingapp.domain.update.UpdateRepository
import com.example.streamingapp.domain.update.UpdateState
import com.example.streamingapp.domain.update.UpdateTrustPolicy

import java.io.File

import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Android ViewModel over differentially trusted update metadata and transfer origins. */
class UpdateViewModel(
    private val repository: UpdateRepository,
    downloader: UpdateDownloadService,
    verifier: UpdateVerificationService,
    stateStore: PreferencesUpdateStateStore,
    private val installer: UpdateInstallGateway,
    updateDirectory: File,
    private val updateOrigins: UpdateOriginRegistry? = null,
    val networkAccessPolicy: StateFlow<AndroidNetworkAccessPolicy> = MutableStateFlow(
        AndroidNetworkAccessPolicy(),
    ),
) : ViewModel() {
    /**
     * The registry's policy is read on every manifest check, falling back to the production policy
     * when there is no registry or it yields none. An APK is accepted only when both tests pass,
     * and any exception while resolving canonical paths counts as a rejection.
     */
    private val coordinator = UpdateCoordinator(
        repository = repository,
        downloader = downloader,
        verifier = verifier,
        stateStore = stateStore,
        installedVersionCode = { 177L },
        installedVersionName = { "1.176" },
        permissionRequired = installer::isPermissionRequired,
        scope = viewModelScope,
        manifestValidator = { manifest ->
            (updateOrigins?.policy() ?: UpdateTrustPolicy.production()).isValidManifest(manifest)
        },
        pendingFileValidator = { file ->
            runCatching {
                // Canonical paths resolve symlinks and "..", so a file in a subdirectory or
                // outside the updates folder fails. The name must be the fixed prefix, at least
                // one digit, then .apk, so a name ending "-42.apk" passes and one ending "-.apk"
                // does not.
                file.canonicalFile.parentFile == updateDirectory.canonicalFile &&
                    Regex("""moviebox-update-[0-9]+\.apk""").matches(file.name)
            }.getOrDefault(false)
        },
    )

    val state: StateFlow<UpdateState> = coordinator.state
    val externalActions: ReceiveChannel<UpdateExternalAction> = coordinator.externalActions
    /**
     * Zero means no foreground check has run yet. Values come from the monotonic elapsedRealtime
     * clock, so wall-clock changes do not affect the throttle.
     */
    private var lastForegroundCheck = 0L

    init {
        coordinator.initialize()
    }

    suspend fun fetchAppShareLink(): String {
        // Failures from fetchManifest propagate to the caller. Without a registry, or when routing
        // yields null (routeApk refuses the latest link, which the trust policy never takes for a
        // download), the manifest URL is returned unchanged.
        val manifest = repository.fetchManifest()
        return updateOrigins?.let { runCatching { it.routeApk(manifest.latestApkUrl) }.getOrNull() } ?: manifest.latestApkUrl
    }

    /** Resume checks are quiet, throttled to five minutes, and skip an active install transaction. */
    fun refreshForegroundPolicy() {
        val now = SystemClock.elapsedRealtime()
        // With a last check at 1,000,000 ms, a call at 1,200,000 returns early and one at
        // 1,300,000 proceeds.
        if (lastForegroundCheck != 0L && now - lastForegroundCheck < 300_000) return
        val value = state.value
        if (value is UpdateState.Checking || value is UpdateState.Downloading ||
            value is UpdateState.Verifying || value is UpdateState.ReadyToInstall ||
            value is UpdateState.InstallPermissionRequired ||
            value is UpdateState.LaunchingInstaller
        ) return
        // Stamped only after the state test, so a call skipped during an active transaction does
        // not start a new window.
        lastForegroundCheck = now
        coordinator.check(manual = false, force = true)
    }

    fun checkManually() = coordinator.check(manual = true)

    /** Applies a new origin configuration and rechecks unless an install transaction is active. */
    fun onAuthenticatedConfiguration(configuration: UpdateOriginConfiguration?) {
        // A null configuration leaves the origins unchanged but still leads to the recheck. That
        // recheck is manual, not silent, and does not reset the foreground throttle.
        configuration?.let { updateOrigins?.accept(it) }
        val value = state.value
        if (value !is UpdateState.Downloading && value !is UpdateState.Verifying &&
            value !is UpdateState.ReadyToInstall &&
            value !is UpdateState.InstallPermissionRequired &&
            value !is UpdateState.LaunchingInstaller
        ) coordinator.check(manual = true)
    }

    fun startDownload() = coordinator.startDownload()

    fun cancelDownload() = coordinator.cancelDownload()

    fun retry() = coordinator.retry()

    fun requestInstall() = coordinator.requestInstall()

    fun dismissOptionalNotice() = coordinator.dismissOptionalNotice()

    fun shouldShowOptionalNotice(): Boolean = coordinator.shouldShowOptionalNotice()

    fun onExternalFlowReturned() = coordinator.onExternalFlowReturned()

    fun onExternalActionLaunchFailed() = coordinator.onExternalActionLaunchFailed()

    fun intentFor(action: UpdateExternalAction): Intent = when (action) {
        UpdateExternalAction.OpenInstallPermission -> installer.createPermissionIntent()
        is UpdateExternalAction.LaunchInstaller -> installer.createInstallIntent(action.file)
    }
}
