/*
 * Extends download metadata storage with attempt and success times, a dismissed version, the last
 * validated manifest and a pending install.
 */
package com.example.streamingapp.data.update

import com.example.streamingapp.domain.update.UpdateManifest

interface UpdateStateStore : DownloadMetadataStore {
    var lastAttemptMillis: Long
    var lastSuccessMillis: Long
    var dismissedVersionCode: Long
    var dismissedAtMillis: Long
    fun saveValidatedManifest(manifest: UpdateManifest)
    fun loadValidatedManifest(): UpdateManifest?
    fun clearValidatedManifest()
    fun savePendingInstall(pending: PendingInstall)
    fun loadPendingInstall(): PendingInstall?
    fun clearPendingInstall()
}
