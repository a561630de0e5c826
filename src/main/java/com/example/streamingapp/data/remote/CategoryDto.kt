/*
 * Maps a category's id and name from JSON; either may be null.
 */
package com.example.streamingapp.data.remote

import com.google.gson.annotations.SerializedName

data class CategoryDto(
    @SerializedName("id")
    val id: String?,
    @SerializedName("name")
    val name: String?
)
