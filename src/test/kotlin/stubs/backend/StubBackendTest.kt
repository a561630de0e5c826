/*
 * Three stub routes each answer an unknown bearer token with 401.
 */
package stubs.backend

import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class StubBackendTest {
    private val backend = StubBackend().start()

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun unknownTokenGets401() {
        for (path in listOf("profile", "home-sections", "search?q=a")) {
            val request = Request.Builder().url(backend.baseUrl + path).header("Authorization", "Bearer not-a-token").build()
            OkHttpClient().newCall(request).execute().use { assertEquals(path, 401, it.code) }
        }
    }
}
