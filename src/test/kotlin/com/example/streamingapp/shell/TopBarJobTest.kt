package com.example.streamingapp.shell

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.example.streamingapp.MainActivity
import com.example.streamingapp.shell.ShellHarness.texts
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

/**
 * The shell's top bar from MainActivity: its drawer button opens the category drawer, a category
 * shows its titles on the search tab, and the playlists button opens the playlists with a way back.
 */
@RunWith(ShellTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class TopBarJobTest {
    private fun drawn(activity: MainActivity): MainActivity = activity.also {
        it.window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
    }

    /** Clicks the last node showing or described by [text] (the drawer lies above the screen it covers). */
    private fun tapLast(activity: MainActivity, text: String) {
        var node = ShellHarness.nodes(activity).last {
            text in it.texts() || text in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
        }
        while (node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent!!
        node.config[SemanticsActions.OnClick].action!!.invoke()
        ShellHarness.settle(300)
    }

    private fun kidsTitleShown(activity: MainActivity) =
        ShellHarness.shows(activity, "Little Lighthouse") || ShellHarness.shows(activity, "فانوس دریایی کوچک")

    @Test
    fun theDrawerOpensACategoryAndThePlaylistsButtonGoesThereAndBack() {
        ShellHarness.online()
        ShellHarness.signIn(ShellHarness.newUser("Roya"))
        val activity = ShellHarness.start().get()
        // From here frames come only as the looper's clock moves: Home's impression trackers ask
        // for one frame after another, so an unpaused looper never runs dry.
        ShadowChoreographer.setPaused(true)
        assertTrue(ShellHarness.waitFor { ShellHarness.shows(drawn(activity), "پیشنهاد ویژه") })

        // The bar's first button, before the app's name, opens the drawer once the categories are in.
        assertTrue(ShellHarness.waitFor {
            val name = ShellHarness.nodes(activity).first { "ابسولوت سینما" in it.texts() }
            val opener = name.parent!!.children.firstOrNull {
                it.config.getOrNull(SemanticsActions.OnClick) != null && it.config.getOrNull(SemanticsProperties.ContentDescription) == null
            }
            opener?.config?.get(SemanticsActions.OnClick)?.action?.invoke()
            ShellHarness.settle(500)
            ShellHarness.shows(drawn(activity), "دسته‌بندی‌ها")
        })
        tapLast(activity, "کودک")
        assertTrue(ShellHarness.waitFor { kidsTitleShown(drawn(activity)) })
        // The drawer closes.
        val closed = ShellHarness.waitFor { !ShellHarness.shows(drawn(activity), "دسته‌بندی‌ها") }
        assertTrue(ShellHarness.nodes(activity).filter { it.config.getOrNull(SemanticsProperties.PaneTitle) != null }
            .map { it.config[SemanticsProperties.PaneTitle] + " " + it.boundsInWindow }.toString(), closed)

        tapLast(activity, "پلی‌لیست‌ها")
        assertTrue(ShellHarness.waitFor { ShellHarness.shows(drawn(activity), "پلی‌لیست‌های من") })
        tapLast(activity, "بازگشت")
        val back = ShellHarness.waitFor { !ShellHarness.shows(drawn(activity), "پلی‌لیست‌های من") && !ShellHarness.shows(activity, "بازگشت") }
        assertTrue(ShellHarness.screenText(activity).toString(), back)
    }
}
