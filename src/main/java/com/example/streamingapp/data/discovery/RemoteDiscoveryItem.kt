/*
 * Describes one discovery entry read from JSON with Gson; every field has a default, so an absent
 * value becomes an empty string, zero, null or "movie".
 */
package com.example.streamingapp.data.discovery

import com.google.gson.annotations.SerializedName

data class RemoteDiscoveryItem(
    val id: String = "",
    val section: String = "",
    val contentType: String = "movie",
    val contentId: String = "",
    val title: String = "",
    val persianTitle: String? = null,
    val posterUrl: String? = null,
    val backdropUrl: String? = null,
    val score: Double? = null,
    @SerializedName("sortOrder")
    val sortOrder: Int = 0
)
