/*
 * Follows or unfollows a playlist's owner, then re-reads that owner's profile into the view
 * model's state. Every state write checks that the state still shows the same playlist, so a late
 * result cannot land on another playlist. The busy flag is cleared in every outcome.
 */
package com.example.streamingapp.presentation.details

import com.example.streamingapp.domain.model.social.CanonicalSocialProfile
import com.example.streamingapp.domain.model.social.SocialPlaylistDetail

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.update

internal suspend fun PublicPlaylistViewModel.applyOwnerFollow(
    removing: Boolean,
    profile: CanonicalSocialProfile,
    playlist: SocialPlaylistDetail
) {
    try {
        if (removing) {
            repository.unfollow(profile.userUid)
        } else {
            repository.follow(profile.userUid)
        }

        val refreshedProfile = repository.getCanonicalProfile(profile.userUid)
        // A mismatched uid throws IllegalArgumentException, which the Exception branch below turns
        // into the error state.
        require(refreshedProfile.userUid == profile.userUid)
        mutableState.update { state ->
            if (state.playlist?.playlistUid == playlist.playlistUid) {
                state.copy(ownerProfile = refreshedProfile)
            } else {
                state
            }
        }
    } catch (cancelled: CancellationException) {
        // Rethrown so that coroutine cancellation is not reported as a follow failure.
        throw cancelled
    } catch (error: Exception) {
        mutableState.update { state ->
            if (state.playlist?.playlistUid == playlist.playlistUid) {
                state.copy(
                    ownerProfile = null,
                    errorMessage = "وضعیت دنبال‌کردن تأیید نشد؛ پروفایل سازنده را دوباره دریافت کنید."
                )
            } else {
                state
            }
        }
    } finally {
        // Runs on success, failure and cancellation, so ownerBusy never stays true for this
        // playlist.
        clearOwnerBusy(playlist)
    }
}

internal fun PublicPlaylistViewModel.clearOwnerBusy(playlist: SocialPlaylistDetail) {
    mutableState.update { state ->
        if (state.playlist?.playlistUid == playlist.playlistUid) {
            state.copy(ownerBusy = false)
        } else {
            state
        }
    }
}
