/*
 * Groups one person with their titles and sort names; both lists default to empty.
 */
package com.example.streamingapp.data.remote

data class PersonDetailsDto(
    val person: PersonSummaryDto,
    val titles: List<PersonTitleDto> = emptyList(),
    val availableSorts: List<String> = emptyList()
)
