/*
 * Wraps watcher items in a data list that defaults to empty when absent.
 */
package com.example.streamingapp.data.social

data class WatcherDiscoveryResponse(
    val data: List<RemoteWatcherItem> = emptyList()
)
