package com.example.streamingapp.shell

import android.graphics.Bitmap
import android.graphics.Canvas
import com.example.streamingapp.MainActivity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.backend.discovery

/** The discover tab from MainActivity: a section the backend fails shows its retry, and retry reloads it. */
@RunWith(ShellTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class DiscoveryJobTest {
    private fun shows(activity: MainActivity, text: String): Boolean {
        activity.window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
        return ShellHarness.shows(activity, text)
    }

    /** Scrolls the screen's list (the tallest vertical scroller) down by about half a screen. */
    private fun scrollDown(activity: MainActivity) {
        val scrollers = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) {
            if (node.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange) != null &&
                node.config.getOrNull(SemanticsActions.ScrollBy) != null) scrollers += node
            node.children.forEach(::walk)
        }
        walk(ShellHarness.composeRoot(activity).semanticsOwner.unmergedRootSemanticsNode)
        scrollers.maxBy { it.boundsInWindow.height }.config[SemanticsActions.ScrollBy].action!!.invoke(0f, 900f)
        ShellHarness.settle(300)
    }

    @Test
    fun aFailedSectionShowsItsRetryAndRetryReloadsIt() {
        val user = ShellHarness.newUser("Nima")
        val outage = ShellHarness.stub.store.discovery.unavailable
        ShellHarness.stub.store.discovery.onboarding[user.id] = mapOf("state" to "completed")
        outage += "recommendations/for-you"
        ShellHarness.signIn(user)
        val activity = ShellHarness.start().get()
        assertTrue(ShellHarness.waitFor { shows(activity, "اکتشاف") })
        ShellHarness.tap(activity, "اکتشاف")
        assertTrue(ShellHarness.waitFor { shows(activity, "احتمالاً بپسندی") })
        scrollDown(activity)
        assertTrue(ShellHarness.waitFor { shows(activity, "تلاش دوباره") })

        outage.clear()
        ShellHarness.tap(activity, "تلاش دوباره")
        assertTrue(ShellHarness.waitFor { !shows(activity, "تلاش دوباره") })
    }
}
