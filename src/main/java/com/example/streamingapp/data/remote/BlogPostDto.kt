/*
 * Carries one blog post read from JSON; Gson maps the snake_case cover_url and created_at keys.
 */
package com.example.streamingapp.data.remote

import com.google.gson.annotations.SerializedName

data class BlogPostDto(
    val id: String,
    val title: String,
    val excerpt: String,
    @SerializedName("cover_url") val coverUrl: String,
    @SerializedName("created_at") val createdAt: String,
)
