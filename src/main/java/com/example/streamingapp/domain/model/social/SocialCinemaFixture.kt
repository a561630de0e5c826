/*
 * Bundles every social list the cinema screens show into one value; each list defaults to empty,
 * so a fixture can set only the parts it needs.
 */
package com.example.streamingapp.domain.model.social

data class SocialCinemaFixture(
    val similarPeople: List<SocialPersonCard> = emptyList(),
    val broadPeople: List<SocialPersonCard> = emptyList(),
    val publicPlaylists: List<SocialPlaylistSummary> = emptyList(),
    val followingActivity: List<FollowingActivityItem> = emptyList(),
    val profiles: List<CanonicalSocialProfile> = emptyList(),
    val titleContexts: List<TitleSocialContext> = emptyList(),
    val incomingFollowRequests: List<IncomingFollowRequest> = emptyList()
)
