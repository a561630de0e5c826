/*
 * Declares a Retrofit suspend GET that returns the home hero response.
 */
package com.example.streamingapp.data.home

import retrofit2.http.GET

interface HomeHeroApi {
    @GET("home-hero")
    suspend fun homeHero(): HomeHeroResponse
}
