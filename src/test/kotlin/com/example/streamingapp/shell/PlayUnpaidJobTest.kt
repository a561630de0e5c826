/*
 * Signs in a fresh account that the test never marks paid, starts MainActivity and walks by label
 * from Home's title to its start button. Every wait redraws the window before it reads labels, and
 * the test passes only when the plan picker shows and the playback-speed control does not.
 */
package com.example.streamingapp.shell

import android.graphics.Bitmap
import android.graphics.Canvas
import com.example.streamingapp.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Watching a title as a new (unpaid) account: the app's checks send it to the plans on sale, not to the player. */
@RunWith(ShellTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class PlayUnpaidJobTest {
    /**
     * Draws the window into a 1×1 bitmap so a frame lays out the content before labels are read;
     * the pixels are thrown away.
     */
    private fun drawn(activity: MainActivity): MainActivity = activity.also {
        it.window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
    }

    @Test
    fun anUnpaidUserIsSentToThePlans() {
        ShellHarness.signIn(ShellHarness.newUser("Kian"))
        val activity = ShellHarness.start().get()
        assertTrue(ShellHarness.waitFor { ShellHarness.shows(drawn(activity), "House of Seven Doors") })
        ShellHarness.tap(activity, "House of Seven Doors")
        assertTrue(ShellHarness.waitFor(20_000) { ShellHarness.shows(drawn(activity), "شروع تماشا") })
        ShellHarness.tap(activity, "شروع تماشا")
        assertTrue(ShellHarness.waitFor(20_000) {
            // The right side needs no redraw of its own: && runs the left side first, and that
            // side has just drawn.
            ShellHarness.shows(drawn(activity), "انتخاب اشتراک") && !ShellHarness.shows(activity, "سرعت پخش")
        })
    }
}
