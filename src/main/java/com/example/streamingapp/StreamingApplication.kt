/*
 * Initializes process-wide connection state at startup and gives Coil its image loader. onCreate
 * sets up ApiConnection and DeviceMetadataInterceptor with the application before any activity or
 * service exists. newImageLoader builds the OkHttp client Coil uses, and its application
 * interceptors run in the order they are added.
 */
package com.example.streamingapp

import android.app.Application
import coil.ImageLoader
import coil.ImageLoaderFactory
import com.example.streamingapp.data.connection.ApiConnection
import com.example.streamingapp.data.connection.ApiRoutingInterceptor
import com.example.streamingapp.data.connection.ApprovedCleartextInterceptor
import com.example.streamingapp.data.connection.ImageOriginRecoveryInterceptor
import com.example.streamingapp.data.remote.DeviceMetadataInterceptor
import okhttp3.OkHttpClient

class StreamingApplication : Application(), ImageLoaderFactory {
    override fun onCreate() {
        super.onCreate()
        ApiConnection.initialize(this)
        DeviceMetadataInterceptor.initialize(this)
    }

    /**
     * ApprovedCleartextInterceptor also runs as a network interceptor, so it sees each network
     * hop, redirects included; redirects that switch between HTTP and HTTPS are not followed.
     */
    override fun newImageLoader(): ImageLoader {
        // Image requests go through the same interceptor chain as the API client.
        return ImageLoader.Builder(this)
            .okHttpClient(
                OkHttpClient.Builder()
                    // Added before the routing interceptor.
                    .addInterceptor(ImageOriginRecoveryInterceptor())
                    .addInterceptor(ApiRoutingInterceptor())
                    .addInterceptor(ApprovedCleartextInterceptor())
                    .addNetworkInterceptor(ApprovedCleartextInterceptor())
                    .followSslRedirects(false)
                    .build()
            )
            .build()
    }
}
