package com.example.streamingapp.core.errors

import java.io.IOException
import java.net.SocketTimeoutException
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response

class PersianUserErrorsTest {
    private fun http(code: Int) = HttpException(Response.error<Any>(code, "{}".toResponseBody()))

    @Test
    fun networkSessionAndServerFailuresGetTheAppsMessages() {
        assertEquals("نشست شما به پایان رسیده است؛ دوباره وارد حساب شوید.", http(401).persianUserError())
        assertEquals(
            "در حال حاضر ارتباط با سرور برقرار نمی\u200cشود؛ کمی بعد دوباره تلاش کنید.",
            persianUserError(RuntimeException("wrapped", http(503))),
        )
        assertEquals("اتصال اینترنت برقرار نیست؛ اتصال خود را بررسی کنید.", IOException("reset").persianUserError())
        assertEquals(
            "پاسخ\u200cگویی بیشتر از حد انتظار طول کشید؛ دوباره تلاش کنید.",
            SocketTimeoutException("slow").persianUserError(),
        )
        assertEquals("خطا", IllegalStateException("other").persianUserError("خطا"))
    }
}
