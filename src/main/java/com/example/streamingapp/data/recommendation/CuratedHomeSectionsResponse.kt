/*
 * Wraps the list of curated home sections found under the JSON "items" key. The list is null when
 * that key is absent.
 */
package com.example.streamingapp.data.recommendation

import com.google.gson.annotations.SerializedName

data class CuratedHomeSectionsResponse(
    @SerializedName("items") val items: List<CuratedHomeSectionDto>? = null,
)
