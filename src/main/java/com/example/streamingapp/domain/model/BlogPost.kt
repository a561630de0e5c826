/*
 * Summary of a blog post: id, title, excerpt, cover URL and creation time.
 */
package com.example.streamingapp.domain.model

data class BlogPost(
    val id: String,
    val title: String,
    val excerpt: String,
    val coverUrl: String,
    val createdAt: String,
)
