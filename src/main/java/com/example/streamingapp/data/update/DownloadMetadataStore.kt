/*
 * Stores, returns and clears one download metadata record; load may return null.
 */
package com.example.streamingapp.data.update

interface DownloadMetadataStore {
    fun load(): DownloadMetadata?
    fun save(metadata: DownloadMetadata)
    fun clear()
}
