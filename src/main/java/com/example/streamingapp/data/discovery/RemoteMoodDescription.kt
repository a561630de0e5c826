/*
 * Wraps a single description string, which has no default value.
 */
package com.example.streamingapp.data.discovery

data class RemoteMoodDescription(val description: String)
