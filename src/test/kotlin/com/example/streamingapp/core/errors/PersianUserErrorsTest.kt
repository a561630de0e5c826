/*
 * Checks that persianUserError turns session, offline, server and timeout failures into the app's
 * messages, and returns the fallback it is given for any other error.
 */
package com.example.streamingapp.core.errors

import com.example.streamingapp.data.remote.NetworkModule
import com.example.streamingapp.data.repository.NetworkMovieRepository
import java.net.SocketTimeoutException
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response
import stubs.backend.StubBackend

class PersianUserErrorsTest {
    /**
     * Calls getUserProfile through a real repository and API at baseUrl with a fixed token and
     * returns what was thrown; the !! fails the test if the call succeeds.
     */
    private fun failureOf(baseUrl: String, token: String): Throwable =
        runCatching { runBlocking { NetworkMovieRepository(NetworkModule.createApi(baseUrl) { token }).getUserProfile() } }
            .exceptionOrNull()!!

    @Test
    fun networkSessionAndServerFailuresGetTheAppsMessages() {
        val stub = StubBackend().start()
        // The stub is running here, so this failure comes from its answer to the token; finally
        // stops the stub whatever happens.
        val expired = try { failureOf(stub.baseUrl, "no-longer-valid") } finally { stub.shutdown() }
        // The same call after shutdown, so nothing answers and the failure is a connection error.
        val offline = failureOf(stub.baseUrl, "no-longer-valid")

        assertEquals("نشست شما به پایان رسیده است؛ دوباره وارد حساب شوید.", expired.persianUserError())
        assertEquals("اتصال اینترنت برقرار نیست؛ اتصال خود را بررسی کنید.", offline.persianUserError())
        // The 503 is wrapped in a RuntimeException, so the mapping must look past the wrapper to
        // its cause.
        assertEquals(
            "در حال حاضر ارتباط با سرور برقرار نمی\u200cشود؛ کمی بعد دوباره تلاش کنید.",
            persianUserError(RuntimeException("wrapped", HttpException(Response.error<Any>(503, "{}".toResponseBody())))),
        )
        assertEquals(
            "پاسخ\u200cگویی بیشتر از حد انتظار طول کشید؛ دوباره تلاش کنید.",
            SocketTimeoutException("slow").persianUserError(),
        )
        // An error of no mapped kind yields the fallback passed in.
        assertEquals("خطا", IllegalStateException("other").persianUserError("خطا"))
    }
}
