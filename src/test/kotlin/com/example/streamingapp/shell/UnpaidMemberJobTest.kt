package com.example.streamingapp.shell

import android.graphics.Bitmap
import android.graphics.Canvas
import com.example.streamingapp.MainActivity
import com.example.streamingapp.domain.discovery.DiscoveryFeatureConfig
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * An unpaid user with discovery off (the app has no server setting for it, so the test turns the
 * shared config's switch off): the bottom tabs follow it with a Blog tab, whose post opens its
 * title, and the title page's purchase card opens the plans.
 */
@RunWith(ShellTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class UnpaidMemberJobTest {
    private val destination = DiscoveryFeatureConfig::class.java.getDeclaredField("destinationEnabled").apply { isAccessible = true }

    private fun drawn(activity: MainActivity): MainActivity = activity.also {
        it.window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
    }

    @After fun discoveryOn() = destination.setBoolean(DiscoveryFeatureConfig.Default, true)

    @Test
    fun theBlogTabOpensAPostsTitleWhosePurchaseCardOpensThePlans() {
        destination.setBoolean(DiscoveryFeatureConfig.Default, false)
        ShellHarness.signIn(ShellHarness.newUser("Roya"))
        ShellHarness.online()
        val activity = ShellHarness.start().get()
        assertTrue(ShellHarness.waitFor { ShellHarness.shows(drawn(activity), "بلاگ") })
        println("TABS " + ShellHarness.screenText(activity))
        ShellHarness.tap(activity, "بلاگ")
        assertTrue(ShellHarness.waitFor { ShellHarness.shows(drawn(activity), "نگاهی به باغ خاموش") })
        ShellHarness.tap(activity, "نگاهی به باغ خاموش")
        assertTrue(ShellHarness.waitFor(20_000) { ShellHarness.shows(drawn(activity), "خرید اشتراک") })
        println("T1 " + ShellHarness.screenText(activity))
        ShellHarness.tap(activity, "خرید اشتراک")
        assertTrue(ShellHarness.waitFor { ShellHarness.shows(drawn(activity), "انتخاب اشتراک") })
    }
}
