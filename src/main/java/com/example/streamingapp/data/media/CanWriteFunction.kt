/*
 * Adapts DownloadDirectoryStore.canWrite into a predicate over path strings.
 */
package com.example.streamingapp.data.media

private class CanWriteFunction(private val store: DownloadDirectoryStore) : (String) -> Boolean {
    override fun invoke(path: String) = store.canWrite(path)
}
