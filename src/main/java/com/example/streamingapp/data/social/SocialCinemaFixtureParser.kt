/*
 * Decodes a JSON string into a SocialCinemaFixture with one shared Gson instance, then filters
 * each list so only entries with non-blank key strings remain. Bad input never throws out of
 * parse.
 */
package com.example.streamingapp.data.social

import com.example.streamingapp.domain.model.social.SocialCinemaFixture
import com.google.gson.Gson

object SocialCinemaFixtureParser {
    private val gson = Gson()

    fun parse(json: String): SocialCinemaFixture {
        // Any Gson exception, or a null result from fromJson, falls back to a default
        // SocialCinemaFixture(), so callers always get a usable object.
        val fixture = runCatching {
            gson.fromJson(json, SocialCinemaFixture::class.java)
        }.getOrNull() ?: return SocialCinemaFixture()
        // Drop entries missing the identifiers or labels needed to render them
        return fixture.copy(
            similarPeople = fixture.similarPeople.filter {
                !it.userUid.isNullOrBlank() && !it.displayName.isNullOrBlank()
            },
            broadPeople = fixture.broadPeople.filter {
                !it.userUid.isNullOrBlank() && !it.displayName.isNullOrBlank()
            },
            publicPlaylists = fixture.publicPlaylists.filter {
                !it.playlistUid.isNullOrBlank() && !it.title.isNullOrBlank()
            },
            followingActivity = fixture.followingActivity.filter { !it.activityUid.isNullOrBlank() },
            profiles = fixture.profiles.filter {
                !it.userUid.isNullOrBlank() && !it.displayName.isNullOrBlank()
            },
            titleContexts = fixture.titleContexts.filter { !it.titleUid.isNullOrBlank() },
            incomingFollowRequests = fixture.incomingFollowRequests.filter {
                // Follow requests need both their own id and the requesting user's id, but no
                // display name is checked.
                !it.followRequestUid.isNullOrBlank() && !it.userUid.isNullOrBlank()
            }
        )
    }
}
