/*
 * Pairs a required mood vector with a result limit defaulting to 20.
 */
package com.example.streamingapp.data.discovery

data class RemoteMoodRequest(
    val mood: RemoteMoodVector,
    val limit: Int = 20,
)
