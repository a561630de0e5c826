/*
 * Declares the Retrofit endpoints for the discovery feed, per-title interactions, detail visits,
 * mood input, onboarding and public playlists. Every call is a suspend function, so it must run
 * inside a coroutine.
 */
package com.example.streamingapp.data.discovery

import com.example.streamingapp.data.recommendation.PreparedRecommendationResponse
import com.example.streamingapp.data.social.SocialPlaylistsResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface DiscoveryRemoteApi {
    @GET("discovery/feed")
    suspend fun feed(
        @Query("limit") limit: Int = 50,
    ): RemoteDiscoveryFeedResponse

    /**
     * contentUid fills the path segment, and the flags to set travel in the body.
     */
    @PUT("movies/{contentUid}/discovery-interaction")
    suspend fun updateInteraction(
        @Path("contentUid") contentUid: String,
        @Body body: RemoteDiscoveryInteractionRequest,
    ): RemoteDiscoveryInteractionResponse

    @POST("discovery/detail-visits")
    suspend fun detailVisit(@Body body: RemoteDetailVisit): RemoteDetailVisitReceipt

    @GET("discovery/recent-details")
    suspend fun recentDetails(): PreparedRecommendationResponse

    @POST("discovery/mood")
    suspend fun mood(@Body body: RemoteMoodRequest): RemoteMoodResponse

    @GET("discovery/mood-description")
    suspend fun moodDescriptionSettings(): RemoteMoodDescriptionSettings

    /**
     * With no return value, a caller sees only that the call completed or that it threw for an
     * HTTP failure.
     */
    @POST("discovery/mood-description")
    suspend fun submitMoodDescription(@Body request: RemoteMoodDescription)

    /**
     * The fixed query parameter is part of the path string, so it is sent on every call.
     */
    @GET("onboarding/bootstrap?catalog=grouped")
    suspend fun onboardingBootstrap(): RemoteOnboardingBootstrap

    @POST("onboarding/profile")
    suspend fun submitOnboarding(@Body body: RemoteOnboardingRequest): RemoteOnboardingProfileResponse

    @GET("social/playlists/public?userPublishedOnly=1")
    suspend fun publicPlaylists(): SocialPlaylistsResponse
}
