/*
 * Tracks reaction flags as immutable state, where each method returns a new copy. Setting a like
 * clears a dislike and setting a dislike clears a like, so the two are never both true after a
 * toggle.
 */
package com.example.streamingapp.domain.discovery

data class DiscoveryInteractionState(
    val liked: Boolean = false,
    val disliked: Boolean = false,
    val saved: Boolean = false,
    val seen: Boolean = false,
    val notInterested: Boolean = false
) {
    fun toggleLike(): DiscoveryInteractionState {
        return if (liked) {
            copy(liked = false)
        } else {
            copy(liked = true, disliked = false, notInterested = notInterested && !disliked)
        }
    }

    /**
     * Disliking also sets notInterested, and undoing a dislike clears notInterested too, so this
     * method moves the two flags together.
     */
    fun toggleDislike(): DiscoveryInteractionState {
        return if (disliked) {
            copy(disliked = false, notInterested = false)
        } else {
            copy(liked = false, disliked = true, notInterested = true)
        }
    }

    fun toggleSaved(): DiscoveryInteractionState = copy(saved = !saved)

    fun markSeen(): DiscoveryInteractionState = copy(seen = true)
}
