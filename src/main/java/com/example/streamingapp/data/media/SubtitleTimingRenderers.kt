/*
 * Wraps each text renderer made by the default factory so it renders subtitles for a playback
 * position shifted back by the current delay in `timing`. Only renderers the superclass appends in
 * this call are wrapped, and every other call goes straight to the original renderer.
 */
package com.example.streamingapp.data.media

import android.content.Context
import android.os.Looper

import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.text.TextOutput

@UnstableApi
internal class SubtitleTimingRenderers(
    context: Context,
    private val timing: SubtitleTiming,
) : DefaultRenderersFactory(context) {
    override fun buildTextRenderers(
        context: Context,
        output: TextOutput,
        outputLooper: Looper,
        extensionRendererMode: Int,
        out: ArrayList<Renderer>,
    ) {
        val before = out.size
        super.buildTextRenderers(context, output, outputLooper, extensionRendererMode, out)
        for (index in before until out.size) {
            val renderer = out[index]
            out[index] = object : Renderer by renderer {
                override fun render(positionUs: Long, elapsedRealtimeUs: Long) {
                    // `delayMs` is read on every render call and turned into microseconds, so
                    // changes apply at once; with 500 ms, position 10_000_000 µs becomes 9_500_000
                    // µs, so cues show half a second later.
                    renderer.render(positionUs - timing.delayMs * 1_000L, elapsedRealtimeUs)
                }
            }
        }
    }
}
