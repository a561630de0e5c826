/*
 * Fixed set of profile collection kinds, from watch history to groups.
 */
package com.example.streamingapp.domain.model.social

enum class CinematicProfileCollection {
    WATCH_HISTORY,
    RATINGS,
    REACTIONS,
    REVIEWS,
    PLAYLISTS,
    FOLLOWERS,
    FOLLOWING,
    GROUPS
}
