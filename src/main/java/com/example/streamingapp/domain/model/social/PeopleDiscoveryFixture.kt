/*
 * Bundles recommended groups, live sessions, online watchers and a social profile into one
 * immutable value.
 */
package com.example.streamingapp.domain.model.social

data class PeopleDiscoveryFixture(
    val recommendedGroups: List<PublicGroupDiscovery>,
    val liveGroups: List<PublicLiveSession>,
    val onlineWatchers: List<OnlineWatcher>,
    val socialProfile: SocialProfile
)
