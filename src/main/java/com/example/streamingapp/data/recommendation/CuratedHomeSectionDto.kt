/*
 * Describes one curated home-screen section as parsed from JSON, with its display settings and its
 * list of prepared titles. Every property is nullable and defaults to null, so a key missing from
 * the payload leaves that property null, and callers must handle that.
 */
package com.example.streamingapp.data.recommendation

import com.google.gson.annotations.SerializedName

/**
 * Only the first six properties carry explicit JSON names. Under Gson, numbers inside the untyped
 * metadata map arrive as Double.
 */
data class CuratedHomeSectionDto(
    @SerializedName("id") val id: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("subtitle") val subtitle: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("displayStyle") val displayStyle: String? = null,
    @SerializedName("items") val items: List<PreparedTitleDto>? = null,
    val metadata: Map<String, Any>? = null,
    val sortOrder: Int? = null,
    val totalItems: Int? = null,
)
