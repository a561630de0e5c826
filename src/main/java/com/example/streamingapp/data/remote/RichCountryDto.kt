/*
 * Carries a country id and two titles, either of which may be null.
 */
package com.example.streamingapp.data.remote

data class RichCountryDto(
    val id: String,
    val originalTitle: String?,
    val persianTitle: String?
)
