/*
 * Keeps all update state in plain fields of one instance: the attempt, success and dismissal
 * timestamps, the dismissed version, download metadata, a validated manifest and a pending
 * install. Nothing is written elsewhere, so a new instance starts empty.
 */
package com.example.streamingapp.data.update

import com.example.streamingapp.domain.update.UpdateManifest

class InMemoryUpdateStateStore : UpdateStateStore {
    /**
     * Every number starts at zero until a caller assigns it.
     */
    override var lastAttemptMillis: Long = 0
    override var lastSuccessMillis: Long = 0
    override var dismissedVersionCode: Long = 0
    override var dismissedAtMillis: Long = 0

    private var downloadMetadata: DownloadMetadata? = null
    private var manifest: UpdateManifest? = null
    private var pending: PendingInstall? = null

    override fun load(): DownloadMetadata? = downloadMetadata
    override fun save(metadata: DownloadMetadata) { downloadMetadata = metadata }
    /**
     * clear empties only the download metadata; the manifest and the pending install have their
     * own clear methods.
     */
    override fun clear() { downloadMetadata = null }

    override fun loadValidatedManifest(): UpdateManifest? = manifest
    override fun saveValidatedManifest(manifest: UpdateManifest) { this.manifest = manifest }
    override fun clearValidatedManifest() { manifest = null }

    override fun loadPendingInstall(): PendingInstall? = pending
    override fun savePendingInstall(pending: PendingInstall) { this.pending = pending }
    override fun clearPendingInstall() { pending = null }
}
