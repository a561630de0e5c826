/*
 * Mood dimensions keyed by name; schema defaults, but dimensions must be supplied.
 */
package com.example.streamingapp.data.discovery

data class RemoteMoodVector(
    val schema: String = "mood_joint_v1",
    val dimensions: Map<String, Double>,
)
