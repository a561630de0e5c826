/*
 * Models each stage of an update check as one sealed type, so an exhaustive when must handle every
 * case. Stages past the check carry the manifest they concern, while Failed may carry none.
 */
package com.example.streamingapp.domain.update

sealed interface UpdateState {
    data object Idle : UpdateState

    data object Checking : UpdateState

    data class UpToDate(
        val versionCode: Long,
        val versionName: String,
    ) : UpdateState

    data class UpdateAvailable(
        val manifest: UpdateManifest,
    ) : UpdateState

    /**
     * Progress comes as raw byte counts, for example 512 of 2048 bytes is a quarter done.
     */
    data class Downloading(
        val manifest: UpdateManifest,
        val downloadedBytes: Long,
        val totalBytes: Long,
    ) : UpdateState

    data class Verifying(
        val manifest: UpdateManifest,
    ) : UpdateState

    data class ReadyToInstall(
        val manifest: UpdateManifest,
    ) : UpdateState

    data class InstallPermissionRequired(
        val manifest: UpdateManifest,
    ) : UpdateState

    data class LaunchingInstaller(
        val manifest: UpdateManifest,
    ) : UpdateState

    data class Failed(
        val reason: UpdateFailureReason,
        val canRetry: Boolean,
        val manifest: UpdateManifest? = null,
    ) : UpdateState
}
