/*
 * Holds people-search criteria, where every field defaults to null, false or an empty list.
 */
package com.example.streamingapp.domain.model.social

/**
 * As a data class, equality and copy cover all nine fields, so a copy with one changed filter
 * compares unequal to the original.
 */
data class PeopleFilters(
    val ageMin: Int? = null,
    val ageMax: Int? = null,
    val gender: String? = null,
    val language: String? = null,
    val online: Boolean = false,
    val currentlyWatching: Boolean = false,
    val acceptingRequests: Boolean = false,
    val genre: String? = null,
    val genres: List<String> = emptyList()
)
