/*
 * Builds ExoPlayer instances. One is tuned for chat playback with larger buffers. The other routes
 * media sources through the shared download data source and a custom load-error policy, and can
 * swap in subtitle-timing renderers.
 */
package com.example.streamingapp.data.media

import android.content.Context
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter

object MovieBoxPlayerFactory {
    /**
     * Buffers between 60 s and 120 s, starts after 2.5 s, and resumes after a rebuffer once 5 s is
     * loaded. It keeps 5 s behind the playhead, and time thresholds take priority over the 96 MiB
     * byte target.
     */
    internal fun createForChat(context: Context): ExoPlayer =
        ExoPlayer.Builder(context)
            .setLoadControl(
                DefaultLoadControl.Builder()
                    .setBufferDurationsMs(60_000, 120_000, 2_500, 5_000)
                    .setBackBuffer(5_000, true)
                    .setTargetBufferBytes(96 * 1024 * 1024)
                    .setPrioritizeTimeOverSizeThresholds(true)
                    .build(),
            )
            .setBandwidthMeter(DefaultBandwidthMeter.getSingletonInstance(context))
            .build()

    internal fun create(
        context: Context,
        cacheWhilePlaying: Boolean = false,
        subtitleTiming: SubtitleTiming? = null,
    ): ExoPlayer {
        // When subtitle timing is given, SubtitleTimingRenderers replaces the default renderers
        // factory; otherwise the builder uses its defaults.
        val builder = subtitleTiming?.let {
            ExoPlayer.Builder(context, SubtitleTimingRenderers(context, it))
        } ?: ExoPlayer.Builder(context)
        // cacheWhilePlaying is only forwarded to the playback data source factory; this method
        // makes no other use of it.
        return builder
            .setMediaSourceFactory(
                DefaultMediaSourceFactory(
                    MovieBoxStreamDownloads.playbackDataSourceFactory(
                        context,
                        cacheWhilePlaying,
                    ),
                ).setLoadErrorHandlingPolicy(ResilientLoadErrorPolicy()),
            )
            .build()
    }
}
