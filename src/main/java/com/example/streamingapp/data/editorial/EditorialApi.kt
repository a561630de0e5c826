/*
 * Declares Retrofit endpoints for editorial layouts, section listings, content detail, shorts,
 * related feeds, notes, watch state and browser-watch activation. Several methods have Kotlin
 * default bodies that act as fallbacks. Some throw UnsupportedOperationException, some return
 * empty results, and others route through section or related so callers get the plain listing.
 * Paging works by passing an optional cursor string back into the same method.
 */
package com.example.streamingapp.data.editorial

import com.example.streamingapp.data.remote.ItemsResponse
import com.example.streamingapp.data.remote.MovieDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Editorial/media endpoints. Some methods carry fallback bodies that either throw or
 * delegate to the plain section/related listings.
 */
interface EditorialApi {
    @GET("editorial/layout")
    suspend fun layout(@Query("surface") surface: String, @Query("cursor") cursor: String? = null): EditorialLayout

    /** A layout section's items, served from the published-placement listing. */
    @GET("editorial/placements/{uid}/items")
    suspend fun section(@Path("uid") uid: String, @Query("cursor") cursor: String? = null): EditorialFeed

    @GET("editorial/contents/{uid}")
    suspend fun detail(@Path("uid") uid: String): EditorialDetail

    /**
     * The fallback body always throws, so callers must be ready to catch
     * UnsupportedOperationException.
     */
    @GET("editorial/discovery-visibility")
    suspend fun discoveryVisibility(): DiscoveryEditorialVisibility {
        throw UnsupportedOperationException()
    }

    @GET("editorial/shorts")
    suspend fun shorts(
        @Query("cursor") cursor: String? = null,
        @Query("kind") kind: String? = null,
    ): EditorialFeed

    /**
     * The fallback returns an ItemsResponse with an empty list, so callers see no suggestions
     * rather than an error. perPage defaults to 8.
     */
    @GET("search")
    suspend fun playlistTitleSuggestions(
        @Query("q") query: String,
        @Query("perPage") perPage: Int = 8,
    ): ItemsResponse<MovieDto> {
        return ItemsResponse(emptyList())
    }

    /**
     * Both uids are optional. If both stay null, neither parameter is sent.
     */
    @GET("editorial/related")
    suspend fun related(
        @Query("titleUid") titleUid: String? = null,
        @Query("playlistUid") playlistUid: String? = null,
        @Query("cursor") cursor: String? = null,
    ): EditorialFeed

    /**
     * The fallback calls related with only titleUid and cursor. playlistUid stays null, and the
     * playlistsOnly flag from this URL is not applied.
     */
    @GET("editorial/related?playlistsOnly=true")
    suspend fun titlePlaylists(
        @Query("titleUid") titleUid: String,
        @Query("cursor") cursor: String? = null,
    ): EditorialFeed {
        return related(titleUid = titleUid, cursor = cursor)
    }

    /**
     * The fallback returns a default TitleEditorialNotes, whatever the page or playlistUid.
     */
    @GET("editorial/titles/{uid}/notes")
    suspend fun titleNotes(
        @Path("uid") uid: String,
        @Query("page") page: Int = 1,
        @Query("playlistUid") playlistUid: String? = null,
    ): TitleEditorialNotes {
        return TitleEditorialNotes()
    }

    @GET("editorial/contents/{uid}/watch-state")
    suspend fun watchState(@Path("uid") uid: String): EditorialWatchResponse

    /**
     * This fallback throws, like the activate and cancel calls below it.
     */
    @GET("browser-watch")
    suspend fun browserWatch(
        @Query("titleUid") titleUid: String,
        @Query("contentType") contentType: String,
    ): BrowserWatchState {
        throw UnsupportedOperationException()
    }

    // Same editorial page as the layout rows, but sorted. The fallback body ignores
    // the sort and returns the unsorted section.
    @GET("editorial/placements/{uid}/items")
    suspend fun sortedSection(
        @Path("uid") uid: String,
        @Query("cursor") cursor: String? = null,
        @Query("sort") sort: String,
    ): EditorialFeed {
        return section(uid, cursor)
    }

    @POST("browser-watch")
    suspend fun activateBrowserWatch(@Body title: BrowserWatchTitle): BrowserWatchActivation {
        throw UnsupportedOperationException()
    }

    @POST("browser-watch/cancel")
    suspend fun cancelBrowserWatch(@Body title: BrowserWatchTitle) {
        throw UnsupportedOperationException()
    }

    @GET("editorial/comparisons")
    suspend fun comparisons(
        @Query("page") page: Int,
        @Query("categoryUid") categoryUid: String? = null,
        @Query("cursor") cursor: String? = null,
    ): PlaylistCategoryContents {
        // Unlike the other throwing fallbacks, this one carries a message.
        throw UnsupportedOperationException("Comparison endpoint unavailable")
    }

    // Filtered playlist browse; the fallback body only forwards the "cursor" filter
    // to the plain section listing.
    @GET("editorial/placements/{uid}/items?browse=1")
    suspend fun browsePlaylists(
        @Path("uid") uid: String,
        @QueryMap filters: Map<String, String>,
    ): EditorialFeed {
        // If the map has no "cursor" key, this passes null, so section requests its first page.
        return section(uid, filters["cursor"])
    }
}
