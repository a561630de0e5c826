/*
 * Builds ExoPlayer media source factories whose network reads go through one shared OkHttp client,
 * with the given headers sent on every request.
 */
@file:JvmName("RoutedMediaSourceKt")

package com.example.streamingapp.data.connection

import android.content.Context
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import okhttp3.OkHttpClient

/**
 * Created on first use. Redirects that switch between HTTP and HTTPS are not followed.
 * ApprovedCleartextInterceptor is added at both levels, so it also runs on each network request,
 * including followed redirects.
 */
private val publicMediaClient by lazy {
    OkHttpClient
        .Builder()
        .followSslRedirects(false)
        .addInterceptor(ApiRoutingInterceptor())
        .addInterceptor(ApprovedCleartextInterceptor())
        .addNetworkInterceptor(ApprovedCleartextInterceptor())
        .build()
}

/** Media source factory whose HTTP traffic goes through the routed public media client. */
fun routedMediaSourceFactory(
    context: Context,
    headers: Map<String, String> = emptyMap(),
): DefaultMediaSourceFactory =
    DefaultMediaSourceFactory(context).setDataSourceFactory(
        DefaultDataSource.Factory(
            context,
            OkHttpDataSource
                .Factory(publicMediaClient)
                .setDefaultRequestProperties(headers),
        ),
    )
