/*
 * Reads a bundled asset file fully into a String through the app's AssetManager.
 */
package com.example.streamingapp.data.discovery

import android.content.Context
import android.content.res.AssetManager

class AndroidDiscoveryAssetReader(context: Context) : DiscoveryAssetReader {
    /**
     * Taking assets from the application context keeps no reference to the context that was passed
     * in.
     */
    private val assets: AssetManager = context.applicationContext.assets

    /**
     * use closes the stream even if readText throws.
     */
    override fun read(path: String): String =
        assets.open(path).bufferedReader().use { it.readText() }
}
