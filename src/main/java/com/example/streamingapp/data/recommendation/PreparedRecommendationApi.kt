/*
 * Declares the Retrofit interface for the recommendation backend: feeds, trends, curated home
 * sections, paged catalogs, similar titles, playlists, a movie picker and analysis health. Each
 * suspend method maps to one HTTP request built from its annotations. Several methods have bodies
 * that return an empty response or throw UnsupportedOperationException, so callers must handle
 * those results as well as network failures.
 */
package com.example.streamingapp.data.recommendation

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface PreparedRecommendationApi {
    @GET("recommendations/home")
    suspend fun home(): PreparedRecommendationResponse

    /**
     * Retrofit leaves a null query out of the URL, so forYou() requests recommendations/for-you
     * with no strategy parameter.
     */
    @GET("recommendations/for-you")
    suspend fun forYou(
        @Query("strategy") strategy: String? = null
    ): PreparedRecommendationResponse

    @GET("home-sections")
    suspend fun curatedHomeSections(): CuratedHomeSectionsResponse = CuratedHomeSectionsResponse()

    /**
     * Kotlin fills in the default at the call site, so customTrends() sends surface=HOME
     * explicitly.
     */
    @GET("custom-trends")
    suspend fun customTrends(
        @Query("surface") surface: String = "HOME"
    ): CustomTrendResponse = CustomTrendResponse()

    @GET("recommendations/trends")
    suspend fun trends(
        @Query("scopeType") scopeType: String = "global",
        @Query("scopeKey") scopeKey: String = "global",
        @Query("limit") limit: Int? = null
    ): PreparedRecommendationResponse

    /**
     * Paged catalog query. Only source and page are required; pageSize defaults to 30, sort to
     * rank and type to all. Each null filter (generationId, yearFrom, yearTo, minRating) is
     * dropped from the query. The body throws UnsupportedOperationException, so callers must be
     * ready to catch it.
     */
    @GET("recommendations/catalog")
    suspend fun recommendationCatalog(
        @Query("source") source: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int = 30,
        @Query("generationId") generationId: String? = null,
        @Query("sort") sort: String = "rank",
        @Query("type") type: String = "all",
        @Query("yearFrom") yearFrom: Int? = null,
        @Query("yearTo") yearTo: Int? = null,
        @Query("minRating") minRating: Double? = null
    ): HomeSectionPageDto = throw UnsupportedOperationException("Recommendation catalog is unavailable")

    /**
     * The id is URL-encoded into the path, so homeSectionTitles("a b", 1, "rank") requests
     * home-sections/a%20b/titles?page=1&sort=rank&perPage=30&type=all.
     */
    @GET("home-sections/{id}/titles")
    suspend fun homeSectionTitles(
        @Path("id") id: String,
        @Query("page") page: Int,
        @Query("sort") sort: String,
        @Query("perPage") perPage: Int = 30,
        @Query("type") type: String = "all",
        @Query("yearFrom") yearFrom: Int? = null,
        @Query("yearTo") yearTo: Int? = null,
        @Query("minRating") minRating: Double? = null
    ): HomeSectionPageDto = throw UnsupportedOperationException("Section catalog is unavailable")

    /**
     * The selection travels as the POST body, while paging and filters stay in the query string.
     * Unlike the per-section lookup, no perPage parameter is sent.
     */
    @POST("home-sections/selection/titles")
    suspend fun homeSelectionTitles(
        @Body body: HomeSelectionTitlesRequest,
        @Query("page") page: Int,
        @Query("sort") sort: String,
        @Query("type") type: String = "all",
        @Query("yearFrom") yearFrom: Int? = null,
        @Query("yearTo") yearTo: Int? = null,
        @Query("minRating") minRating: Double? = null
    ): HomeSectionPageDto = throw UnsupportedOperationException("Section catalog is unavailable")

    @GET("movie-picker/questions")
    suspend fun moviePickerQuestions(): MoviePickerQuestionsResponse =
        MoviePickerQuestionsResponse()

    @POST("movie-picker/recommendations")
    suspend fun moviePickerRecommendations(
        @Body request: MoviePickerAnswersRequest
    ): PreparedRecommendationResponse = PreparedRecommendationResponse()

    /**
     * Every paging argument is nullable, so similar(uid) sends only the path; generationId is
     * passed alongside page and pageSize when set.
     */
    @GET("recommendations/similar/{titleUid}")
    suspend fun similar(
        @Path("titleUid") titleUid: String,
        @Query("limit") limit: Int? = null,
        @Query("page") page: Int? = null,
        @Query("pageSize") pageSize: Int? = null,
        @Query("generationId") generationId: String? = null
    ): PreparedRecommendationResponse

    @GET("recommendations/similar-taste-playlists")
    suspend fun similarTastePlaylists(): SimilarTastePlaylistsResponse

    @GET("recommendations/similar-taste-playlists/{playlistUid}")
    suspend fun similarTastePlaylist(
        @Path("playlistUid") playlistUid: String
    ): SimilarTastePlaylistsResponse

    @GET("recommendations/playlists")
    suspend fun playlistAffinity(): PlaylistAffinityResponse

    @GET("recommendations/playlists/trending")
    suspend fun playlistTrending(): PlaylistTrendingResponse = PlaylistTrendingResponse()

    @GET("recommendations/rewatch")
    suspend fun rewatch(
        @Query("limit") limit: Int? = null
    ): PreparedRecommendationResponse

    @GET("smart-playlists/{playlistUid}")
    suspend fun smartPlaylist(
        @Path("playlistUid") playlistUid: String
    ): PlaylistAffinityDto

    @GET("recommendations/trend-insights/facets")
    suspend fun trendInsightFacets(): TrendFacetsResponse

    /**
     * mode, contentType, window, sort, page and pageSize are always sent; the three facet filters
     * are omitted when null.
     */
    @GET("recommendations/trend-insights")
    suspend fun trendInsights(
        @Query("mode") mode: String,
        @Query("contentType") contentType: String,
        @Query("productionCountry") productionCountry: String? = null,
        @Query("originalLanguage") originalLanguage: String? = null,
        @Query("genre") genre: String? = null,
        @Query("window") window: String,
        @Query("sort") sort: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): TrendInsightResponse

    @GET("analysis/health")
    suspend fun analysisHealth(): PreparedGenerationHealthDto

    /**
     * The pool name becomes the last path segment, so pool("x", 20) requests
     * recommendations/x?limit=20; compact is added only when non-null.
     */
    @GET("recommendations/{pool}")
    suspend fun pool(
        @Path("pool") pool: String,
        @Query("limit") limit: Int? = null,
        @Query("compact") compact: Boolean? = null
    ): PreparedRecommendationResponse
}
