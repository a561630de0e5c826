/*
 * Holds the genre choices offered for filtering people; the list is empty by default.
 */
package com.example.streamingapp.domain.model.social

data class PeopleFilterOptions(
    val genres: List<PeopleGenreOption> = emptyList()
)
