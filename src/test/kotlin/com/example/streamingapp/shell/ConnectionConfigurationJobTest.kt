package com.example.streamingapp.shell

import com.example.streamingapp.data.connection.ApiConnection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The signed API origin packet from MainActivity: at start the app fetches the stub's packet, its
 * verifier refuses it (the stub signs with a key of its own, not the one the app pins), and the app
 * stays on the stub's origin.
 */
@RunWith(ShellTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ConnectionConfigurationJobTest {
    @Test
    fun theStubsPacketIsFetchedAndRefusedAndTheAppStaysOnItsOrigin() {
        val served = ShellHarness.stubLogLines("connection-configuration")
        val activity = ShellHarness.start().get()
        assertTrue(ShellHarness.waitFor { served.isNotEmpty() })
        assertFalse(ShellHarness.waitFor(3_000) { ApiConnection.state.value.version != 0L })
        assertEquals(ShellHarness.stub.store.origin, ApiConnection.state.value.origin)
        assertTrue(ShellHarness.waitFor { ShellHarness.shows(activity, "ورود به حساب") })
    }
}
