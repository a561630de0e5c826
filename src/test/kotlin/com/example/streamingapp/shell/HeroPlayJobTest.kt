package com.example.streamingapp.shell

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.NetworkCapabilities
import androidx.lifecycle.ViewModelProvider
import com.example.streamingapp.MainActivity
import com.example.streamingapp.presentation.update.UpdateViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast

/**
 * Play from Home's hero, behind the media checks: on a VPN that the server's network policy
 * refuses for playback nothing opens; off the VPN, an unpaid account is sent to the plans.
 */
@RunWith(ShellTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class HeroPlayJobTest {
    private val plans = "پلن مناسب خود را انتخاب کنید"

    private fun drawn(activity: MainActivity): MainActivity = activity.also {
        it.window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
    }

    @Test
    fun theHerosPlayIsHeldOnARefusedVpnAndSendsAnUnpaidAccountToThePlans() {
        ShellHarness.stub.store.networkPolicy = mapOf("allowPlaybackVpn" to false)
        try {
            ShellHarness.online()
            ShellHarness.signIn(ShellHarness.newUser("Mina"))
            val activity = ShellHarness.start().get()
            // From here frames come only as the looper's clock moves: Home's impression trackers ask
            // for one frame after another, so an unpaused looper never runs dry.
            ShadowChoreographer.setPaused(true)
            val updates = ViewModelProvider(activity)[UpdateViewModel::class.java]
            assertTrue(ShellHarness.waitFor { !updates.networkAccessPolicy.value.allowPlaybackVpn })
            val watch = listOf("تماشای فیلم", "تماشای سریال")
            assertTrue(ShellHarness.waitFor { drawn(activity); watch.any { ShellHarness.shows(activity, it) } })
            val label = watch.first { ShellHarness.shows(activity, it) }

            ShellHarness.online(NetworkCapabilities.TRANSPORT_VPN)
            val toasts = ShadowToast.shownToastCount()
            ShellHarness.tap(activity, label)
            ShellHarness.settle(1_000)
            assertEquals(toasts + 1, ShadowToast.shownToastCount())
            assertFalse(ShellHarness.shows(drawn(activity), plans))
            assertTrue(ShellHarness.shows(activity, label))

            ShellHarness.online()
            ShellHarness.tap(activity, label)
            assertTrue(ShellHarness.waitFor(20_000) { ShellHarness.shows(drawn(activity), plans) })
        } finally {
            ShellHarness.stub.store.networkPolicy = emptyMap()
        }
    }
}
