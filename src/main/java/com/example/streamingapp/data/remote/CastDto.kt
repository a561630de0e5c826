/*
 * Maps one cast member from JSON; the name, photo and character fields each accept two key
 * spellings.
 */
package com.example.streamingapp.data.remote

import com.google.gson.annotations.SerializedName

data class CastDto(
    val id: String?,
    @SerializedName(value = "originalName", alternate = ["name"])
    val name: String?,
    @SerializedName(value = "imageUrl", alternate = ["photo_url"])
    val photoUrl: String?,
    @SerializedName(value = "characterName", alternate = ["character_name"])
    val characterName: String?,
    @SerializedName("role")
    val role: String? = null
)
