/*
 * Holds one person's credit parsed from JSON; role defaults to ACTOR when the key is absent.
 */
package com.example.streamingapp.data.repository

import com.google.gson.annotations.SerializedName

/**
 * Renamed keys accept snake_case or camelCase spellings on read and are written in snake_case.
 */
data class PersonRoleJson(
    val id: String = "",
    @SerializedName("original_name", alternate = ["originalName"]) val originalName: String? = null,
    @SerializedName("persian_name", alternate = ["persianName"]) val persianName: String = "",
    @SerializedName("image_url", alternate = ["imageUrl"]) val imageUrl: String? = null,
    @SerializedName("character_name", alternate = ["characterName"]) val characterName: String? = null,
    val role: String = "ACTOR"
)
