/*
 * Starts the app under Robolectric and checks that StreamingApplication is the application class
 * and has initialized ApiConnection by then.
 */
package com.example.streamingapp

import com.example.streamingapp.data.connection.ApiConnection
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StreamingApplicationTest {
    @Test
    fun startLoadsTheConnectionKeyAndKnowsTheBackend() {
        assertTrue(RuntimeEnvironment.getApplication() is StreamingApplication)
        assertTrue(ApiConnection.isInitialized())
        val api = ApiConnection.apiBaseUrl()
        // The path is joined straight after apiBaseUrl, so a URL under it counts as backend while
        // a URL on another host does not.
        assertTrue(ApiConnection.isBackendUrl("${api}v1/featured"))
        assertFalse(ApiConnection.isBackendUrl("https://elsewhere.example/api/v1/featured"))
    }
}
