/*
 * Holds one public group as received remotely and turns it into the domain's PublicGroupDiscovery
 * through group(). Defaults let a sparse record still build, with empty strings, zero counts,
 * empty previews and a membership state of "none".
 */
package com.example.streamingapp.data.social

import com.example.streamingapp.domain.model.social.DiscoveryTitle
import com.example.streamingapp.domain.model.social.PublicGroupDiscovery

/**
 * groupPublicUid defaults to publicUid, so without a separate value both ids match; chatPublicUid
 * stays null unless given.
 */
data class RemoteGroupItem(
    val publicUid: String,
    val name: String,
    val imageUrl: String = "",
    val publicDescription: String = "",
    val memberCount: Int = 0,
    val membershipState: String = "none",
    val isActive: Boolean = false,
    val watchedTitleCount: Int = 0,
    val toWatchCount: Int = 0,
    val watchHistory: List<DiscoveryTitle> = emptyList(),
    val toWatch: List<DiscoveryTitle> = emptyList(),
    val recommendationLabel: String = "پیشنهادشده بر اساس سلیقه و فعالیت گروه",
    val liveSession: RemoteLiveSession? = null,
    val groupPublicUid: String = publicUid,
    val chatPublicUid: String? = null
) {
    /**
     * Copies every field under the same name.
     */
    fun group(): PublicGroupDiscovery = PublicGroupDiscovery(
        publicUid = publicUid,
        name = name,
        imageUrl = imageUrl,
        publicDescription = publicDescription,
        memberCount = memberCount,
        membershipState = membershipState,
        isActive = isActive,
        watchedTitleCount = watchedTitleCount,
        toWatchCount = toWatchCount,
        watchHistory = watchHistory,
        toWatch = toWatch,
        recommendationLabel = recommendationLabel,
        groupPublicUid = groupPublicUid,
        chatPublicUid = chatPublicUid
    )
}
