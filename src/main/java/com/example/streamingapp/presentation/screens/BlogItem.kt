/*
 * Immutable record of one blog entry, tied to a movie by movieId.
 */
package com.example.streamingapp.presentation.screens

data class BlogItem(
    val id: String,
    val title: String,
    val excerpt: String,
    val createdAt: String,
    val movieId: String,
)
