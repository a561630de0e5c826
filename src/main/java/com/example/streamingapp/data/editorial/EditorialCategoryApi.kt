/*
 * Declares Retrofit suspend endpoints that page through editorial playlist categories and read one
 * category's contents, with each response decoded into the returned model.
 */
package com.example.streamingapp.data.editorial

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface EditorialCategoryApi {
    @GET("editorial/playlist-categories")
    suspend fun categories(@Query("page") page: Int): PlaylistCategoriesPage

    @GET("editorial/playlist-categories/{uid}/contents")
    suspend fun categoryContents(@Path("uid") uid: String, @Query("page") page: Int): PlaylistCategoryContents

    /**
     * This hits the same path as categoryContents and adds a variant query parameter. For example,
     * variant "grid" on page 2 sends page=2&variant=grid.
     */
    @GET("editorial/playlist-categories/{uid}/contents")
    suspend fun categoryTemplateContents(
        @Path("uid") uid: String,
        @Query("page") page: Int,
        @Query("variant") variant: String
    ): PlaylistCategoryContents

    /**
     * The path template already fixes browse=1, and each filters entry would be appended as
     * another query pair.
     */
    @GET("editorial/playlist-categories/{uid}/contents?browse=1")
    @Suppress("UNUSED_PARAMETER")
    suspend fun browseCategoryPlaylists(@Path("uid") uid: String, @QueryMap filters: Map<String, String>): EditorialFeed =
        throw UnsupportedOperationException("Category browse endpoint unavailable")

}
