/*
 * Links a person to one role; only id, persianName and role are required.
 */
package com.example.streamingapp.domain.model

data class PersonRole(
    val id: String,
    val originalName: String? = null,
    val persianName: String,
    val imageUrl: String? = null,
    val characterName: String? = null,
    val role: PersonRoleType
)
