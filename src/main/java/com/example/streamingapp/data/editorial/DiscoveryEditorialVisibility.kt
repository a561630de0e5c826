/*
 * Wraps a list of active uids; the no-argument constructor gives an empty list.
 */
package com.example.streamingapp.data.editorial

data class DiscoveryEditorialVisibility(
    val activeUids: List<String> = emptyList(),
)
