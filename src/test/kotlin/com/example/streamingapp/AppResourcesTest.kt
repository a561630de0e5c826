/*
 * Checks under Robolectric that the app name string keeps a fixed resource id and loads, that the
 * raw public key resource loads, and that a Compose UI library string resolves.
 */
package com.example.streamingapp

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppResourcesTest {
    @Test
    fun packagedResourcesKeepTheGivenIdsAndLibraryResourcesLoad() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals(0x7f0d0001, R.string.app_name)
        assertTrue(context.getString(R.string.app_name).isNotBlank())
        // Reads the whole raw resource and checks only for the PEM header text.
        assertTrue(context.resources.openRawResource(R.raw.api_connection_public_key).bufferedReader().readText().contains("BEGIN PUBLIC KEY"))
        assertTrue(context.getString(androidx.compose.ui.R.string.close_drawer).isNotBlank())
    }
}
