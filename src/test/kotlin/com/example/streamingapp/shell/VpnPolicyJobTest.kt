package com.example.streamingapp.shell

import android.net.NetworkCapabilities
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The public VPN policy from MainActivity: on a VPN that the stub's policy refuses, the offline
 * screen says so; once the policy allows VPNs, the app goes on.
 */
@RunWith(ShellTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class VpnPolicyJobTest {
    @Test
    fun aVpnThePublicPolicyRefusesCoversTheAppUntilThePolicyAllowsIt() {
        ShellHarness.stub.store.networkPolicy = mapOf("allowAppVpn" to false)
        ShellHarness.online(NetworkCapabilities.TRANSPORT_VPN)
        val activity = ShellHarness.start().get()
        assertTrue(ShellHarness.screenText(activity).toString(), ShellHarness.waitFor { ShellHarness.shows(activity, "VPN را خاموش کنید") })

        ShellHarness.stub.store.networkPolicy = mapOf("allowAppVpn" to true)
        // The app asks for the policy once a minute.
        assertTrue(ShellHarness.waitFor(75_000) { !ShellHarness.shows(activity, "VPN را خاموش کنید") })
        assertTrue(ShellHarness.waitFor { ShellHarness.shows(activity, "ورود به حساب") })
    }
}
