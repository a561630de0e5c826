/*
 * Drives MainActivity's connectivity handling through Robolectric's ConnectivityManager shadow.
 * The test waits for the first screen, then reports the default network as lost to every
 * registered callback. It checks that the offline screen is held back at first and appears later.
 * Finally it announces a new network with internet and expects the offline screen to clear and the
 * first screen to return.
 */
package com.example.streamingapp.shell

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Connectivity from MainActivity: a lost default network covers the app with the offline screen
 * once the outage has lasted 30 s; when the network comes back and the stub's health probe answers,
 * the screen goes away by itself.
 */
@RunWith(ShellTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ConnectionJobTest {
    /**
     * `shows` matches this text, so it must stay equal to what the offline screen renders.
     */
    private val offline = "لطفاً اتصال اینترنت خود را بررسی کنید"

    @Test
    fun theOfflineScreenShowsAfterALongOutageAndLeavesWhenTheNetworkReturns() {
        val activity = ShellHarness.start().get()
        // The result is not asserted; the wait only lets start-up reach its first screen before
        // the network is taken away.
        ShellHarness.waitFor { ShellHarness.shows(activity, "ورود به حساب") }
        val manager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val connectivity = shadowOf(manager)
        // The `!!` makes the test fail at once if no default network is active.
        val network = manager.activeNetwork!!
        // `toList()` copies the callbacks, so any the app adds or removes while handling `onLost`
        // can't break the loop.
        connectivity.networkCallbacks.toList().forEach { it.onLost(network) }
        ShellHarness.settle(500)
        // Half a second into the outage, the offline screen must not show yet.
        assertFalse(ShellHarness.shows(activity, offline))
        // The screen's text is the failure message; the 45 000 ms wait leaves margin over the
        // outage delay.
        assertTrue(ShellHarness.screenText(activity).toString(), ShellHarness.waitFor(45_000) { ShellHarness.shows(activity, offline) })

        val back = ShadowNetwork.newInstance(7)
        // The only capability added is `NET_CAPABILITY_INTERNET`, which marks the new network as
        // having internet.
        val capabilities = ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }
        connectivity.networkCallbacks.toList().forEach {
            // Each callback gets `onAvailable` and then `onCapabilitiesChanged` for the new
            // network.
            it.onAvailable(back)
            it.onCapabilitiesChanged(back, capabilities)
        }
        // Nothing is tapped here, so the screen has to clear by itself.
        assertTrue(ShellHarness.waitFor { !ShellHarness.shows(activity, offline) })
        assertTrue(ShellHarness.shows(activity, "ورود به حساب"))
    }
}
