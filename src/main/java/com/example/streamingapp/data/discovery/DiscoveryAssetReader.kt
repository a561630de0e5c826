/*
 * Reading a text asset by path hides the Android context from callers.
 */
package com.example.streamingapp.data.discovery

interface DiscoveryAssetReader {
    fun read(path: String): String
}
