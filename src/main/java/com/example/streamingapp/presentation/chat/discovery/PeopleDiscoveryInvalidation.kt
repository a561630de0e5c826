/*
 * Names the feed invalidations that PeopleDiscoveryRepository.observeInvalidations emits, as the
 * strings the chat invalidation client's feed mapping gives: "all" once the feed channels are
 * subscribed, "public" for a public feed change and "following" for a change in the followed
 * feed. Groups have no feed channel of their own.
 */
package com.example.streamingapp.presentation.chat.discovery

object PeopleDiscoveryInvalidation {
    const val PEOPLE = "all"
    const val ACTIVITY = "public"
    const val FOLLOWING = "following"
    const val GROUPS = "groups"
}
