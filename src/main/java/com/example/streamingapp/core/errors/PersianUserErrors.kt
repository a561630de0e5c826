/*
 * Turns any failure into one Persian message for display. Up to eight causes are walked, and a
 * cancellation is rethrown so coroutine cancellation still propagates. The first HttpException's
 * status then picks the message; without a matched status, a timeout or other I/O error in the
 * chain picks it, and otherwise the fallback is used.
 */
package com.example.streamingapp.core.errors

import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import retrofit2.HttpException

/**
 * Maps transport and backend failures to Persian messages for the user.
 * Raw HTTP and socket details are replaced with one instruction the viewer
 * can act on. Cancellation anywhere in the cause chain is rethrown.
 */
fun persianUserError(
    error: Throwable,
    fallback: String = "مشکلی پیش آمد؛ دوباره تلاش کنید."
): String {
    // The limit of eight keeps a cyclic cause chain from looping forever.
    val chain = generateSequence(error) { it.cause }
        .take(8)
        .toList()
    chain.filterIsInstance<CancellationException>().firstOrNull()?.let { throw it }

    val httpCode = chain.filterIsInstance<HttpException>().firstOrNull()?.code()
    return when (httpCode) {
        401 -> "نشست شما به پایان رسیده است؛ دوباره وارد حساب شوید."
        403 -> "شما اجازه\u0654 انجام این کار را ندارید."
        404, 410 -> "این مورد دیگر در دسترس نیست."
        409 -> "وضعیت این مورد تغییر کرده است؛ دوباره بارگذاری کنید."
        413 -> "حجم فایل بیشتر از حد مجاز است."
        422 -> "اطلاعات واردشده معتبر نیست؛ فیلدها را بررسی کنید."
        429 -> "تعداد درخواست\u200cها زیاد است؛ کمی بعد دوباره تلاش کنید."
        in 500..Int.MAX_VALUE ->
            "در حال حاضر ارتباط با سرور برقرار نمی\u200cشود؛ کمی بعد دوباره تلاش کنید."
        else -> when {
            // This is checked before IOException because SocketTimeoutException is a subclass of
            // it; in the reverse order, timeouts would get the connectivity message.
            chain.any { it is SocketTimeoutException } ->
                "پاسخ\u200cگویی بیشتر از حد انتظار طول کشید؛ دوباره تلاش کنید."
            chain.any { it is IOException } ->
                "اتصال اینترنت برقرار نیست؛ اتصال خود را بررسی کنید."
            else -> fallback
        }
    }
}

/** Callers write error.persianUserError(fallback); this is the same mapping in that form. */
@JvmName("persianUserErrorOf")
fun Throwable.persianUserError(fallback: String = "مشکلی پیش آمد؛ دوباره تلاش کنید."): String =
    persianUserError(this, fallback)
