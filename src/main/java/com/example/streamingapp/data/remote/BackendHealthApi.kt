/*
 * Retrofit health probe: a HEAD request to the health path, so callers check only the response
 * status.
 */
package com.example.streamingapp.data.remote

import retrofit2.Response
import retrofit2.http.HEAD

interface BackendHealthApi {
    // 轻量健康检查，HEAD 请求不返回响应体
    @HEAD("health")
    suspend fun check(): Response<Void>
}
