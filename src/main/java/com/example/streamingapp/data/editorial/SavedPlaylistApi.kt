/*
 * Fetches saved playlists one page per call; page defaults to 1.
 */
package com.example.streamingapp.data.editorial

import retrofit2.http.GET
import retrofit2.http.Query

interface SavedPlaylistApi {
    @GET("social/me/saved-playlists")
    suspend fun savedPlaylists(@Query("page") page: Int = 1): SavedPlaylistPage
}
