/*
 * Turns one-finger vertical drags on the left or right strip of the player into window brightness
 * or music-volume changes, and passes other touches to the normal player controls.
 * dispatchTouchEvent records the down point and the starting level. Once a move passes touch slop
 * and is mostly vertical, it becomes a drag: the child gesture is cancelled and each later move
 * goes to adjust, which computes the new level and reports a percentage label through
 * onAdjustment. A second SubtitleView for catalog cues can sit on top of the built-in one, and the
 * captured window brightness is restored on detach.
 */
package com.example.streamingapp.presentation.player

import android.content.Context
import android.media.AudioManager
import android.provider.Settings
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.Window
import androidx.media3.common.text.Cue
import androidx.media3.common.util.UnstableApi
import androidx.media3.ui.PlayerView
import androidx.media3.ui.SubtitleView
import kotlin.math.abs
import kotlin.math.roundToInt

// Vertical-swipe gesture controller for the player. A swipe near the left edge
// affects brightness, near the right edge volume. A click still falls through.
fun playerSwipeLevel(start: Float, deltaY: Float, height: Int): Float =
    (start - deltaY / height.coerceAtLeast(1) * 1.5f).coerceIn(0f, 1f)

@OptIn(UnstableApi::class)
class SwipeControlPlayerView(
    context: Context,
    private val window: Window?,
    private val onAdjustment: (String) -> Unit
) : PlayerView(context) {
    private val audio = context.getSystemService(AudioManager::class.java)
    private val slop = ViewConfiguration.get(context).scaledTouchSlop
    private var catalogSubtitleView: SubtitleView? = null
    // Captured at construction so onDetachedFromWindow can restore it; null when there is no
    // window.
    private val originalBrightness = window?.attributes?.screenBrightness
    private var downX = 0f
    private var downY = 0f
    private var brightness = false
    private var eligible = false
    private var dragging = false
    private var initialLevel = 0f

    fun setCatalogSubtitleCues(cues: List<Cue>) {
        val view = catalogSubtitleView ?: run {
            // The extra view is created lazily on the first non-empty cue list; after that, every
            // list, including an empty one, is forwarded so it can clear.
            if (cues.isEmpty()) return@run null
            val media3Subtitle = getSubtitleView() ?: return
            val parentContainer = media3Subtitle.parent as? ViewGroup ?: return
            val created = SubtitleView(context).apply {
                setUserDefaultStyle()
                setUserDefaultTextSize()
            }
            // Inserted just after the media3 subtitle view with the same layout params, so both
            // cover the same area and catalog cues draw above it.
            parentContainer.addView(
                created,
                parentContainer.indexOfChild(media3Subtitle) + 1,
                media3Subtitle.layoutParams
            )
            catalogSubtitleView = created
            created
        }
        view?.setCues(cues)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                dragging = false
                // The left 35% of the width selects brightness and the right 35% volume; the
                // middle band and the top and bottom 15% are never eligible.
                brightness = downX < width * 0.35f
                eligible = (brightness || downX > width * 0.65f) &&
                    downY > height * 0.15f &&
                    downY < height * 0.85f
                initialLevel = if (brightness) {
                    // A negative window brightness counts as unset, so the system setting (0–255,
                    // default 128) is scaled instead, e.g. 128 gives about 0.50.
                    window?.attributes?.screenBrightness?.takeIf { it >= 0f }
                        ?: (Settings.System.getInt(
                            context.contentResolver,
                            Settings.System.SCREEN_BRIGHTNESS,
                            128
                        ) / 255f)
                } else {
                    (audio?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0).toFloat() /
                        (audio?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: 1)
                            .coerceAtLeast(1)
                }
                // Returning true when eligible keeps this gesture's later events arriving even if
                // the player declines the down event.
                return super.dispatchTouchEvent(event) || eligible
            }
            // A second finger turns the swipe off for the rest of the gesture.
            MotionEvent.ACTION_POINTER_DOWN -> eligible = false
            MotionEvent.ACTION_MOVE -> {
                // Besides passing slop, the vertical move must beat 1.2× the horizontal: dy 30, dx
                // 20 qualifies (30 > 24), while dy 30, dx 26 does not.
                if (!dragging && eligible && event.pointerCount == 1 && abs(event.y - downY) > slop &&
                    abs(event.y - downY) > abs(event.x - downX) * 1.2f
                ) {
                    dragging = true
                    // The synthetic cancel makes the player's children drop the touch they
                    // started, so lifting the finger is not taken as a click.
                    val cancel = MotionEvent.obtain(event).apply {
                        action = MotionEvent.ACTION_CANCEL
                    }
                    super.dispatchTouchEvent(cancel)
                    cancel.recycle()
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
                if (dragging) {
                    if (eligible && event.pointerCount == 1) adjust(event)
                    return true
                }
                // A clearly horizontal move ends eligibility and leaves the gesture to the player.
                if (abs(event.x - downX) > slop && abs(event.x - downX) > abs(event.y - downY)) {
                    eligible = false
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val wasDragging = dragging
                dragging = false
                eligible = false
                parent?.requestDisallowInterceptTouchEvent(false)
                // An up after a drag is consumed and never reaches the player.
                if (wasDragging) return true
            }
        }
        return if (dragging) true else super.dispatchTouchEvent(event)
    }

    private fun adjust(event: MotionEvent) {
        // playerSwipeLevel subtracts 1.5× the drag's fraction of the height and clamps to 0..1;
        // e.g. start 0.5 and a 200 px upward drag on a 1000 px view give 0.8.
        val level = playerSwipeLevel(initialLevel, event.y - downY, height)
        val shownLevel: Float
        if (brightness) {
            // The 0.02 floor keeps the screen from going fully dark.
            val applied = level.coerceAtLeast(0.02f)
            window?.run {
                val params = attributes
                params.screenBrightness = applied
                attributes = params
            }
            shownLevel = applied
        } else {
            val maximum =
                (audio?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: 1).coerceAtLeast(1)
            val requested = (level * maximum).roundToInt()
            runCatching {
                audio?.setStreamVolume(AudioManager.STREAM_MUSIC, requested, 0)
            }
            // The label uses the volume read back after the set call, so it reflects what the
            // system applied; an exception from setStreamVolume is swallowed by runCatching.
            val applied = audio?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: requested
            shownLevel = applied.toFloat() / maximum
        }
        onAdjustment(
            if (brightness) "نور: ${(shownLevel * 100).roundToInt()}٪"
            else "صدا: ${(shownLevel * 100).roundToInt()}٪"
        )
    }

    override fun onDetachedFromWindow() {
        if (window != null && originalBrightness != null) {
            window.attributes = window.attributes.apply {
                screenBrightness = originalBrightness
            }
        }
        super.onDetachedFromWindow()
    }
}
