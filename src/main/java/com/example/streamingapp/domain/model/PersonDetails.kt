/*
 * Bundles a person's names, optional image, their titles and offered sort keys.
 */
package com.example.streamingapp.domain.model

data class PersonDetails(
    val id: String,
    val name: String,
    val originalName: String?,
    val imageUrl: String?,
    val titles: List<PersonTitle>,
    val availableSorts: List<String>
)
