/*
 * Cast entry pairing a person's name and photo URL with the character played.
 */
package com.example.streamingapp.domain.model

data class CastMember(
    val id: String,
    val name: String,
    val photoUrl: String,
    val characterName: String,
)
