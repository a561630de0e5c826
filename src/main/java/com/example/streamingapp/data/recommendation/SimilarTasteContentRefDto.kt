/*
 * Holds one content reference as parsed by Gson, with every field nullable and null when absent
 * from the JSON.
 */
package com.example.streamingapp.data.recommendation

import com.google.gson.annotations.SerializedName

data class SimilarTasteContentRefDto(
    @SerializedName("analysisTitleUid") val analysisTitleUid: String? = null,
    @SerializedName("publicContentUid") val publicContentUid: String? = null,
    @SerializedName("contentType") val contentType: String? = null
)
