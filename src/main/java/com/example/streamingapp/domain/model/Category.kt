/*
 * One catalogue category: its backend id and display name.
 */
package com.example.streamingapp.domain.model

data class Category(
    val id: String,
    val name: String,
)
