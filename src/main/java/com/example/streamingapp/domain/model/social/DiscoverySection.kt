/*
 * Lists the discovery sections, covering people, activity, lists, trending users and groups.
 */
package com.example.streamingapp.domain.model.social

enum class DiscoverySection {
    COMPATIBLE_PEOPLE,
    ONLINE_WATCHERS,
    FOLLOWING_ACTIVITY,
    NEARBY_TASTES,
    FOLLOWERS,
    PUBLIC_LISTS,
    TRENDING_USERS,
    RECOMMENDED_GROUPS,
    LIVE_GROUPS
}
