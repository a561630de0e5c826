/*
 * Pairs an actor's display name with a photo URL for presentation.
 */
package com.example.streamingapp.presentation.screens

data class ActorItem(
    val name: String,
    val photoUrl: String
)
