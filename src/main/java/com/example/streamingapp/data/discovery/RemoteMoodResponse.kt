/*
 * Mood result items plus request and version ids; surface defaults to for_you.
 */
package com.example.streamingapp.data.discovery

data class RemoteMoodResponse(
    val requestId: String = "",
    val snapshotVersion: String = "",
    val policyVersion: String = "",
    val surface: String = "for_you",
    val items: List<RemoteMoodItem> = emptyList(),
)
