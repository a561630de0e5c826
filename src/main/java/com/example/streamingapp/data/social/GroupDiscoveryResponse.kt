/*
 * Wraps remote group items, with data defaulting to an empty list.
 */
package com.example.streamingapp.data.social

data class GroupDiscoveryResponse(
    val data: List<RemoteGroupItem> = emptyList(),
)
