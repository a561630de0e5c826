/*
 * Retrofit endpoints: a GET reads the current user's access policy, and a POST requests a policy
 * connection.
 */
package com.example.streamingapp.data.chat

import retrofit2.http.GET
import retrofit2.http.POST

interface AccessPolicyApi {
    @GET("me/access-policy")
    suspend fun accessPolicy(): AccessPolicyResponse

    @POST("me/access-policy/connection")
    suspend fun connection(): PolicyConnection
}
