/*
 * Private holder for fixture data, where every field is nullable and defaults to null.
 */
package com.example.streamingapp.data.social

internal data class FixtureDto(
    val recommendedGroups: List<GroupDto>? = null,
    val liveGroups: List<LiveDto>? = null,
    val onlineWatchers: List<WatcherDto>? = null,
    val socialProfile: SocialProfileDto? = null,
)
