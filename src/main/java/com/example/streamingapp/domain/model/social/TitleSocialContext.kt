/*
 * Bundles a title's groups, playlists and watchers as three previews, each empty by default with
 * total zero and hasMore false.
 */
package com.example.streamingapp.domain.model.social

data class TitleSocialContext(
    val titleUid: String,
    val contentType: String,
    val groups: TitleSocialPreview<PublicGroupDiscovery> = TitleSocialPreview(),
    val playlists: TitleSocialPreview<SocialPlaylistSummary> = TitleSocialPreview(),
    val watchers: TitleSocialPreview<SocialPersonCard> = TitleSocialPreview()
)
