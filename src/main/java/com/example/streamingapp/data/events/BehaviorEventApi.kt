/*
 * Uploads one batch of queued behavior events. The raw Response lets the queue tell a rejected
 * batch (422) from other failures.
 */
package com.example.streamingapp.data.events

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface BehaviorEventApi {
    @POST("events")
    suspend fun upload(@Body body: EventBatchBody): Response<EventBatchResponse>
}
