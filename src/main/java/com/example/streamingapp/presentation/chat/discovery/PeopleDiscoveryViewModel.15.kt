/*
 * Loads one collection of a selected social profile into a single observable UI state. The view
 * model keeps a MutableStateFlow, exposed read-only as state. openProfileCollection reads the
 * selected profile from that state, clears the old collection lists, asks the repository for the
 * chosen collection and writes the result back. A revision counter shared across calls lets only
 * the newest request change the state, so a slow earlier response can't overwrite a later one when
 * the user switches collections quickly.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.domain.model.social.SocialGroupSummary
import com.example.streamingapp.domain.model.social.SocialPersonCard
import com.example.streamingapp.domain.model.social.SocialPlaylistSummary
import com.example.streamingapp.domain.model.social.SocialReviewSummary
import com.example.streamingapp.domain.model.social.SocialTitleInteraction
import com.example.streamingapp.domain.model.social.SocialWatchedTitle
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The repository is the only data source, and every fetch runs in viewModelScope, so pending work
 * is cancelled when the view model is cleared.
 */
class PeopleDiscoveryViewModel(
    private val repository: PeopleDiscoveryRepository
) : ViewModel() {

    /**
     * Starts from a default PeopleDiscoveryUiState, and every change goes through update, so each
     * copy builds on the latest value.
     */
    private val mutableState = MutableStateFlow(PeopleDiscoveryUiState())
    val state: StateFlow<PeopleDiscoveryUiState> = mutableState.asStateFlow()
    /**
     * Increased once per accepted request, and a finished request whose id differs from this value
     * is ignored. For example, if RATINGS opens with id 1 and REVIEWS with id 2, a late RATINGS
     * reply fails the check because 1 != 2.
     */
    private var profileCollectionRevision = 0L

    // Opens a cinematic profile collection: marks the collection as loading in the UI state,
    // fetches the matching list for the selected profile, and then applies the result to the
    // state only if no newer request has started and the same profile is still selected.
    fun openProfileCollection(collection: com.example.streamingapp.domain.model.social.CinematicProfileCollection) {
        // Nothing happens without a selected profile, and only profiles whose access is exactly
        // "FULL" are loaded.
        val profile = mutableState.value.selectedSocialProfile ?: return
        if (profile.access != "FULL") return
        // The counter is increased on the calling thread before the launch, so request ids follow
        // the order of the calls.
        val requestId = ++profileCollectionRevision
        viewModelScope.launch {
            // Clearing every list and the error first keeps items from the previous collection
            // from showing while the new one loads.
            mutableState.update {
                it.copy(
                    activeProfileCollection = collection,
                    isProfileCollectionLoading = true,
                    watchedTitles = emptyList(),
                    interactions = emptyList(),
                    reviews = emptyList(),
                    playlists = emptyList(),
                    socialLists = emptyList(),
                    groups = emptyList(),
                    socialProfileError = null
                )
            }
            // Each branch returns the list for its collection, and runCatching sends any thrown
            // error to onFailure.
            runCatching {
                when (collection) {
                    com.example.streamingapp.domain.model.social.CinematicProfileCollection.WATCH_HISTORY ->
                        repository.getProfileWatchHistory(profile.userUid)
                    com.example.streamingapp.domain.model.social.CinematicProfileCollection.RATINGS ->
                        repository.getProfileRatings(profile.userUid)
                    com.example.streamingapp.domain.model.social.CinematicProfileCollection.REACTIONS ->
                        repository.getProfileReactions(profile.userUid)
                    com.example.streamingapp.domain.model.social.CinematicProfileCollection.REVIEWS ->
                        repository.getProfileReviews(profile.userUid)
                    com.example.streamingapp.domain.model.social.CinematicProfileCollection.PLAYLISTS ->
                        repository.getProfilePlaylists(profile.userUid)
                    com.example.streamingapp.domain.model.social.CinematicProfileCollection.FOLLOWERS ->
                        repository.getProfileFollowers(profile.userUid)
                    com.example.streamingapp.domain.model.social.CinematicProfileCollection.FOLLOWING ->
                        repository.getProfileFollowing(profile.userUid)
                    com.example.streamingapp.domain.model.social.CinematicProfileCollection.GROUPS ->
                        repository.getProfileGroups(profile.userUid)
                }
            }.onSuccess { items ->
                if (requestId != profileCollectionRevision || mutableState.value.selectedSocialProfile?.userUid != profile.userUid) return@onSuccess
                mutableState.update {
                    // filterIsInstance places items into fields by their runtime type. For
                    // example, a list holding only SocialPersonCard items fills socialLists and
                    // leaves the other five lists empty.
                    it.copy(
                        isProfileCollectionLoading = false,
                        watchedTitles = items.filterIsInstance<SocialWatchedTitle>(),
                        interactions = items.filterIsInstance<SocialTitleInteraction>(),
                        reviews = items.filterIsInstance<SocialReviewSummary>(),
                        playlists = items.filterIsInstance<SocialPlaylistSummary>(),
                        socialLists = items.filterIsInstance<SocialPersonCard>(),
                        groups = items.filterIsInstance<SocialGroupSummary>()
                    )
                }
            }.onFailure { error ->
                if (error is CancellationException) throw error
                // Cancellation is rethrown just above so coroutine cancellation still propagates.
                // Other errors reach the state only while this request is still current.
                if (requestId != profileCollectionRevision || mutableState.value.selectedSocialProfile?.userUid != profile.userUid) return@onFailure
                mutableState.update {
                    // Stops the loading flag and sets a fixed error message, leaving the lists as
                    // they were cleared.
                    it.copy(
                        isProfileCollectionLoading = false,
                        socialProfileError = "این بخش در دسترس نیست"
                    )
                }
            }
        }
    }

}
