/*
 * Looks up the actor at the given index and shows it in an ActorCard with a click handler bound to
 * that actor.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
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

/** The actor's round photo over the name; a tap anywhere on the card runs onClick. */
@Composable
private fun ActorCard(actor: ActorItem, onClick: () -> Unit) {
    androidx.compose.foundation.layout.Column(
        modifier = androidx.compose.ui.Modifier.width(80.dp).clickable(onClick = onClick),
        horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally,
    ) {
        com.example.streamingapp.presentation.components.MovieBoxImage(
            "actor-${actor.name}",
            actor.name,
            androidx.compose.ui.Modifier.size(72.dp).clip(CircleShape),
            remoteUrl = actor.photoUrl,
        )
        androidx.compose.material3.Text(actor.name, maxLines = 1, overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis)
    }
}
