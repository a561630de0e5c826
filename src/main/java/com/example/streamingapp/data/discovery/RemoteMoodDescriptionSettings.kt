/*
 * Holds one enabled flag, which is false when not given.
 */
package com.example.streamingapp.data.discovery

data class RemoteMoodDescriptionSettings(val enabled: Boolean = false)
