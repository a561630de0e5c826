/*
 * Looks up the actor at the given index and shows it in an ActorCard with a click handler bound to
 * that actor.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/** Item content of the popular actors row. */
class ActorItemContent(
    private val items: List<ActorItem>,
    private val onActorClick: (ActorItem) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val actor = items[index]
        // Keying remember on both the callback and the actor keeps the same handler object until
        // either of them changes.
        val actorClick =
            remember(onActorClick, actor) {
                ActorClickAction(onActorClick, actor)
            }
        ActorCard(actor, actorClick)
    }
}
