/*
 * Retrofit endpoints that read and partially update the user's privacy settings at me/privacy,
 * relative to the base URL.
 */
package com.example.streamingapp.data.details

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH

interface DetailEngagementPrivacyApi {
    @GET("me/privacy")
    suspend fun privacy(): DetailPrivacyResponse

    @PATCH("me/privacy")
    suspend fun update(@Body body: DetailPrivacyUpdate): Map<String, Any?>
}
