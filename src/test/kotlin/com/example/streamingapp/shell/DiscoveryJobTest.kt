/*
 * Runs two discover-tab scenarios from MainActivity against the stub backend. The first test
 * completes the user's onboarding and puts the for-you section in the stub's outage set before
 * start. It then scrolls to the section and expects a retry, clears the outage and expects the
 * retry to go after a tap. The second test walks the onboarding dialog, searches for and ticks a
 * title, and recreates the activity with its state passed through a Parcel. After finishing, it
 * checks that the stub stored only that title.
 */
package com.example.streamingapp.shell

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Parcel
import com.example.streamingapp.MainActivity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.example.streamingapp.shell.ShellHarness.labels
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.backend.discovery

/** The discover tab from MainActivity: a section the backend fails shows its retry, and retry reloads it; titles ticked in the onboarding dialog outlive a recreated activity. */
@RunWith(ShellTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class DiscoveryJobTest {
    private fun shows(activity: MainActivity, text: String): Boolean {
        // Draws the window into a 1×1 bitmap so pending layout runs, and newly scrolled lazy items
        // exist, before the labels are read.
        activity.window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
        return ShellHarness.shows(activity, text)
    }

    /** Scrolls the screen's list (the tallest vertical scroller) down by about half a screen. */
    private fun scrollDown(activity: MainActivity) {
        // Gathers every node that can scroll vertically.
        val scrollers = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) {
            // A node counts only if it has a vertical range and a ScrollBy action, so static or
            // horizontal containers are left out.
            if (node.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange) != null &&
                node.config.getOrNull(SemanticsActions.ScrollBy) != null) scrollers += node
            node.children.forEach(::walk)
        }
        // The unmerged tree is walked so scrollers nested inside merged nodes are reached.
        walk(ShellHarness.composeRoot(activity).semanticsOwner.unmergedRootSemanticsNode)
        // The tallest scroller is taken as the screen's list. It is moved 900 px down and 0
        // horizontally, and `!!` fails the test if it has no action.
        scrollers.maxBy { it.boundsInWindow.height }.config[SemanticsActions.ScrollBy].action!!.invoke(0f, 900f)
        // Lets the newly visible section compose and request its data.
        ShellHarness.settle(300)
    }

    @Test
    fun aFailedSectionShowsItsRetryAndRetryReloadsIt() {
        val user = ShellHarness.newUser("Nima")
        val outage = ShellHarness.stub.store.discovery.unavailable
        // Onboarding is marked completed so the onboarding dialog (the second test's subject) does
        // not cover the tab.
        ShellHarness.stub.store.discovery.onboarding[user.id] = mapOf("state" to "completed")
        // The outage is set before start, so the section's first load already fails.
        outage += "recommendations/for-you"
        ShellHarness.signIn(user)
        val activity = ShellHarness.start().get()
        assertTrue(ShellHarness.waitFor { shows(activity, "اکتشاف") })
        ShellHarness.tap(activity, "اکتشاف")
        assertTrue(ShellHarness.waitFor { shows(activity, "احتمالاً بپسندی") })
        // The retry is only checked after scrolling, because the failed section sits below the
        // first view.
        scrollDown(activity)
        assertTrue(ShellHarness.waitFor { shows(activity, "تلاش دوباره") })

        // `outage` is the stub's own set, so clearing it makes the next request succeed.
        outage.clear()
        ShellHarness.tap(activity, "تلاش دوباره")
        // The retry disappearing shows that the section reloaded successfully.
        assertTrue(ShellHarness.waitFor { !shows(activity, "تلاش دوباره") })
    }

    @Test
    fun onboardingKeepsItsTickedTitlesWhenTheActivityIsRecreated() {
        val user = ShellHarness.newUser("Roya")
        ShellHarness.signIn(user)
        // The controller is kept for `saveInstanceState` and `recreate` later in the test.
        val controller = ShellHarness.start()
        assertTrue(ShellHarness.waitFor { shows(controller.get(), "اکتشاف") })
        ShellHarness.tap(controller.get(), "اکتشاف")
        // The onboarding dialog has its own window, so its nodes are found through `windowNodes`
        // and not through the activity.
        assertTrue(ShellHarness.waitFor { ShellHarness.windowNodes().any { "مرحله بعدی" in it.labels() } })
        listOf("درام", "کمدی", "جنایی", "مرحله بعدی").forEach(ShellHarness::tapInDialog)
        // The last node that accepts text is taken as the search field and given "Salt".
        ShellHarness.windowNodes().last { it.config.getOrNull(SemanticsActions.SetText) != null }
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("Salt"))
        assertTrue(ShellHarness.waitFor { ShellHarness.windowNodes().any { "نمک و سنگ" in it.labels() } })
        ShellHarness.tapInDialog("نمک و سنگ")

        // The saved state must also go through a parcel, as it does on a device.
        Parcel.obtain().apply { writeBundle(Bundle().also { controller.saveInstanceState(it) }) }.recycle()
        controller.recreate()
        // After recreation, the dialog must show the same step with the ticked search result still
        // present.
        assertTrue(ShellHarness.waitFor { ShellHarness.windowNodes().any { "نمک و سنگ" in it.labels() } })
        listOf("مرحله بعدی", "ترکی", "تکمیل سلیقه").forEach(ShellHarness::tapInDialog)
        assertTrue(ShellHarness.waitFor { ShellHarness.stub.store.discovery.onboarding[user.id]?.get("state") == "completed" })
        // Only the searched title's id is stored; the genre ticks do not appear among `titleIds`.
        assertEquals(listOf("t-7"), ShellHarness.stub.store.discovery.onboarding.getValue(user.id)["titleIds"])
    }
}
