/*
 * Binds one actor to a click callback, so the card receives a parameterless handler.
 */
package com.example.streamingapp.presentation.screens

internal class ActorClickAction(
    private val onActorClick: (ActorItem) -> Unit,
    private val actor: ActorItem,
) : () -> Unit {
    override fun invoke() {
        onActorClick(actor)
    }
}
