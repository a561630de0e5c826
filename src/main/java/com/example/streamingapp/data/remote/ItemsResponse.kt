/*
 * Wraps a JSON list response: items may be null and pagination may be absent.
 */
package com.example.streamingapp.data.remote

import com.google.gson.annotations.SerializedName

data class ItemsResponse<T>(
    @SerializedName("items") val items: List<T>?,
    val pagination: SearchPaginationDto? = null
)
