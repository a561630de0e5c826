/*
 * Holds one immutable snapshot of everything the people-discovery screen shows: the list for each
 * discovery section, the selected profile and its collections, search, filters, pending social
 * actions, navigation targets and error messages. Progress and failure are mostly tracked by
 * string keys or user ids in sets and maps, such as loadingSections, reactingActivityUids and
 * sectionErrors, rather than by one flag per item. Loading is recorded at two levels: the overall
 * isLoading flag and the per-source keys in loadingSections. isSectionLoading combines the two to
 * decide whether one section should still show loading.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.discovery.DiscoveryPlaylist
import com.example.streamingapp.domain.model.social.ActiveWatchChat
import com.example.streamingapp.domain.model.social.CanonicalSocialProfile
import com.example.streamingapp.domain.model.social.CinematicProfileCollection
import com.example.streamingapp.domain.model.social.CompatiblePerson
import com.example.streamingapp.domain.model.social.DiscoverySection
import com.example.streamingapp.domain.model.social.FollowingActivityItem
import com.example.streamingapp.domain.model.social.IncomingFollowRequest
import com.example.streamingapp.domain.model.social.OnlineWatcher
import com.example.streamingapp.domain.model.social.PairedWatchDestination
import com.example.streamingapp.domain.model.social.PeopleFilterOptions
import com.example.streamingapp.domain.model.social.PeopleFilters
import com.example.streamingapp.domain.model.social.PublicGroupDiscovery
import com.example.streamingapp.domain.model.social.PublicLiveSession
import com.example.streamingapp.domain.model.social.SocialGroupSummary
import com.example.streamingapp.domain.model.social.SocialPersonCard
import com.example.streamingapp.domain.model.social.SocialPlaylistSummary
import com.example.streamingapp.domain.model.social.SocialProfile
import com.example.streamingapp.domain.model.social.SocialReviewFeedItem
import com.example.streamingapp.domain.model.social.SocialReviewSummary
import com.example.streamingapp.domain.model.social.SocialTitleInteraction
import com.example.streamingapp.domain.model.social.SocialWatchedTitle

/**
 * Every field has a default, so PeopleDiscoveryUiState() is a valid starting value with isLoading
 * true, loadingSections empty, selectedSection COMPATIBLE_PEOPLE and profileActivityNextPage 1.
 * The collections use read-only List, Set and Map types, so a change means building a new
 * instance, for example with copy, rather than editing one in place.
 */
data class PeopleDiscoveryUiState(
    val selectedSection: DiscoverySection = DiscoverySection.COMPATIBLE_PEOPLE,
    val isLoading: Boolean = true,
    val loadingSections: Set<String> = emptySet(),
    val recommendedGroups: List<PublicGroupDiscovery> = emptyList(),
    val liveGroups: List<PublicLiveSession> = emptyList(),
    val onlineWatchers: List<OnlineWatcher> = emptyList(),
    val activeWatchChats: List<ActiveWatchChat> = emptyList(),
    val compatiblePeople: List<CompatiblePerson> = emptyList(),
    val compatibleProfiles: Map<String, CanonicalSocialProfile> = emptyMap(),
    val loadingCompatibleProfiles: Set<String> = emptySet(),
    val compatibleProfileErrors: Set<String> = emptySet(),
    val broadPeople: List<SocialPersonCard> = emptyList(),
    val broadPeopleSource: List<SocialPersonCard> = emptyList(),
    val trendingPeople: List<SocialPersonCard> = emptyList(),
    val publicPlaylists: List<SocialPlaylistSummary> = emptyList(),
    val similarTastePlaylists: List<DiscoveryPlaylist> = emptyList(),
    val trendingPlaylists: List<DiscoveryPlaylist> = emptyList(),
    val trendingGroups: List<PublicGroupDiscovery> = emptyList(),
    val reviewFeed: List<SocialReviewFeedItem> = emptyList(),
    val followingActivity: List<FollowingActivityItem> = emptyList(),
    val publicActivity: List<FollowingActivityItem> = emptyList(),
    val editorialActivity: List<FollowingActivityItem> = emptyList(),
    val activityPages: Map<String, Int> = emptyMap(),
    val activityHasMore: Map<String, Boolean> = emptyMap(),
    val loadingActivityScopes: Set<String> = emptySet(),
    val reactingActivityUids: Set<String> = emptySet(),
    val replyingActivityUids: Set<String> = emptySet(),
    val activityReplyErrors: Map<String, String> = emptyMap(),
    val activityReplyAcknowledgements: Map<String, Long> = emptyMap(),
    val activityLocalReplies: Map<String, List<String>> = emptyMap(),
    val incomingFollowRequests: List<IncomingFollowRequest> = emptyList(),
    val selectedSocialProfile: CanonicalSocialProfile? = null,
    val profileActivities: List<FollowingActivityItem> = emptyList(),
    val profileActivityNextPage: Int? = 1,
    val profileActivityLoading: Boolean = false,
    val profileActivityError: Boolean = false,
    val selectedProfileCollection: CinematicProfileCollection? = null,
    val profileWatchHistory: List<SocialWatchedTitle> = emptyList(),
    val profileInteractions: List<SocialTitleInteraction> = emptyList(),
    val profileReviews: List<SocialReviewSummary> = emptyList(),
    val profilePlaylists: List<SocialPlaylistSummary> = emptyList(),
    val profilePeople: List<SocialPersonCard> = emptyList(),
    val ownFollowing: List<SocialPersonCard> = emptyList(),
    val ownFollowers: List<SocialPersonCard> = emptyList(),
    val ownFollowingHasMore: Boolean = false,
    val ownFollowersHasMore: Boolean = false,
    val ownPeoplePages: Map<String, Int> = emptyMap(),
    val loadingOwnPeople: Set<String> = emptySet(),
    val ownPeopleErrors: Map<String, String> = emptyMap(),
    val profileGroups: List<SocialGroupSummary> = emptyList(),
    val isProfileCollectionLoading: Boolean = false,
    val profileCollectionError: String? = null,
    val socialActionMessage: String? = null,
    val followingUserUids: Set<String> = emptySet(),
    val chatRequestBusyUsers: Set<String> = emptySet(),
    val cardFollowStatuses: Map<String, String> = emptyMap(),
    val searchQuery: String = "",
    val searchResults: List<SocialPersonCard> = emptyList(),
    val isSearching: Boolean = false,
    val searchError: String? = null,
    val filters: PeopleFilters = PeopleFilters(),
    val filterOptions: PeopleFilterOptions = PeopleFilterOptions(),
    val activeLiveSession: PublicLiveSession? = null,
    val selectedGroup: PublicGroupDiscovery? = null,
    val socialProfile: SocialProfile = SocialProfile(),
    val socialProfileLoaded: Boolean = false,
    val profileError: String? = null,
    val isSavingSocialProfile: Boolean = false,
    val navigation: PairedWatchDestination? = null,
    val directChatNavigationUid: String? = null,
    val selectedWatcher: OnlineWatcher? = null,
    val liveChatDraft: String = "",
    val sectionErrors: Map<String, String> = emptyMap(),
    val error: String? = null
) {
    // A section counts as loading only while every data key it depends on is still loading.
    fun isSectionLoading(section: DiscoverySection = selectedSection): Boolean {
        // Once the overall flag is off, no section reports loading, whatever keys are still left
        // in loadingSections.
        if (!isLoading) return false
        // While isLoading is true and no keys have been recorded yet, every section counts as
        // loading, including FOLLOWERS. This check runs before the when, so a default-constructed
        // state shows loading everywhere.
        if (loadingSections.isEmpty()) return true
        // The when is used as an expression and has no else branch, so adding a DiscoverySection
        // value stops this from compiling until that value gets its own branch. Each branch lists
        // the loading keys for one section, and the chained all() call checks them against
        // loadingSections.
        return when (section) {
            // COMPATIBLE_PEOPLE is tied only to the "public_activity" key, so this section's
            // loading state follows that key alone.
            DiscoverySection.COMPATIBLE_PEOPLE -> listOf("public_activity")
            DiscoverySection.LIVE_GROUPS -> listOf("live_groups")
            // Both keys must still be in loadingSections. For example, with loadingSections =
            // {"online_watchers"}, the check finds "active_watch_chats" missing and returns false,
            // so the section stops showing loading once either source finishes.
            DiscoverySection.ONLINE_WATCHERS -> listOf("online_watchers", "active_watch_chats")
            DiscoverySection.FOLLOWING_ACTIVITY -> listOf("following_activity")
            DiscoverySection.PUBLIC_LISTS -> listOf("editorial_activity")
            DiscoverySection.NEARBY_TASTES -> listOf("similar_people")
            DiscoverySection.TRENDING_USERS -> listOf("trending_people")
            // Works the same way as ONLINE_WATCHERS: as soon as either "recommended_groups" or
            // "trending_groups" leaves the set, this section no longer counts as loading.
            DiscoverySection.RECOMMENDED_GROUPS -> listOf("recommended_groups", "trending_groups")
            // This return leaves isSectionLoading directly and skips the all() check. FOLLOWERS
            // therefore reports false whenever any loading key exists, and reports true only
            // through the empty-set case above.
            DiscoverySection.FOLLOWERS -> return false
        }.all(loadingSections::contains)
    }
}
