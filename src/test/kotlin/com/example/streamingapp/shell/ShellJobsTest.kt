package com.example.streamingapp.shell

import android.graphics.Bitmap
import android.graphics.Canvas
import com.example.streamingapp.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The signed-in start, from MainActivity against the stub: the splash, then Home with its rails. */
@RunWith(ShellTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ShellJobsTest {
    /** Draws the window once, so the lazy rails are measured and show in the semantics tree. */
    private fun drawn(activity: MainActivity): MainActivity = activity.also {
        it.window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
    }

    @Test
    fun aSignedInStartGoesFromTheSplashToHome() {
        ShellHarness.signIn(ShellHarness.newUser("Tara"))
        val activity = ShellHarness.start().get()
        assertTrue(ShellHarness.shows(activity, "ابسولوت سینما"))
        assertTrue(ShellHarness.waitFor { ShellHarness.shows(drawn(activity), "پیشنهاد ویژه") })
        assertTrue(ShellHarness.shows(activity, "House of Seven Doors"))
    }
}
