/*
 * Signs in a fresh member, starts MainActivity, waits for a Home card, taps it, and checks that
 * the details page lists Season 2.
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

/** Opening a title from Home: the rich details page shows the series and its seasons. */
@RunWith(ShellTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class TitleDetailsJobTest {
    /**
     * Drawing once into a 1x1 bitmap measures the lazy rails, so their items enter the semantics
     * tree; it returns the same activity so it can be passed straight to shows.
     */
    private fun drawn(activity: MainActivity): MainActivity = activity.also {
        it.window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
    }

    @Test
    fun aHomeCardOpensTheTitlesDetailsWithItsSeasons() {
        // The session is stored before start, so the app opens signed in on Home.
        ShellHarness.signIn(ShellHarness.newUser("Nika"))
        val activity = ShellHarness.start().get()
        assertTrue(ShellHarness.waitFor { ShellHarness.shows(drawn(activity), "House of Seven Doors") })
        ShellHarness.tap(activity, "House of Seven Doors")
        ShellHarness.waitFor(20_000) { ShellHarness.shows(drawn(activity), "Season 2") }
        // The screen text is printed before the assertion, so a failure still leaves what the page
        // showed in the output.
        println("DETAILS: " + ShellHarness.screenText(activity))
        assertTrue(ShellHarness.shows(activity, "Season 2"))
    }
}
