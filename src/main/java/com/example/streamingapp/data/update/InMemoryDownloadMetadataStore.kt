/*
 * Keeps the download metadata in a field, so it lasts only as long as this instance.
 */
package com.example.streamingapp.data.update

class InMemoryDownloadMetadataStore : DownloadMetadataStore {
    private var metadata: DownloadMetadata? = null

    override fun load(): DownloadMetadata? = metadata

    override fun save(metadata: DownloadMetadata) {
        this.metadata = metadata
    }

    override fun clear() {
        metadata = null
    }
}
