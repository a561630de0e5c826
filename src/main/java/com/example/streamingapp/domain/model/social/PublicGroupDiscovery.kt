/*
 * Immutable public-group entry for discovery, holding its description, membership state, counts
 * and lists of watched and to-watch titles.
 */
package com.example.streamingapp.domain.model.social

/**
 * groupPublicUid defaults to publicUid, so PublicGroupDiscovery(publicUid = "g1", ...) carries
 * "g1" in both unless groupPublicUid is passed; recommendationLabel falls back to a fixed text.
 */
data class PublicGroupDiscovery(
    val publicUid: String,
    val name: String,
    val imageUrl: String = "",
    val publicDescription: String,
    val memberCount: Int,
    val membershipState: String,
    val isActive: Boolean,
    val watchedTitleCount: Int,
    val toWatchCount: Int,
    val watchHistory: List<DiscoveryTitle>,
    val toWatch: List<DiscoveryTitle>,
    val recommendationLabel: String = "\u067e\u06cc\u0634\u0646\u0647\u0627\u062f\u0634\u062f\u0647 \u0628\u0631 \u0627\u0633\u0627\u0633 \u0633\u0644\u06cc\u0642\u0647 \u0648 \u0641\u0639\u0627\u0644\u06cc\u062a \u06af\u0631\u0648\u0647",
    val groupPublicUid: String = publicUid,
    val chatPublicUid: String? = null,
    val imageKey: String? = null
)
