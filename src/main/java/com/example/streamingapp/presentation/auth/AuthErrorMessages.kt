/*
 * Turns a failed sign-in or registration call into a Persian message for the user, checking
 * network I/O failures first, then Retrofit HTTP status codes, then a generic fallback.
 */
package com.example.streamingapp.presentation.auth

import java.io.IOException
import retrofit2.HttpException

fun persianAuthErrorMessage(
    error: Throwable,
    isRegistration: Boolean = false
): String = when {
    error is IOException -> "لطفاً اتصال اینترنت خود را بررسی کنید."
    error is HttpException && error.code() == 401 -> "ایمیل یا رمز عبور نادرست است."
    // A 409 gets its own message only during registration; on login it falls through to the
    // generic fallback.
    error is HttpException && error.code() == 409 && isRegistration -> "این ایمیل قبلاً ثبت شده است."
    error is HttpException && error.code() == 422 -> {
        if (isRegistration) {
            "اطلاعات ثبت\u200cنام معتبر نیست؛ لطفاً فیلدها را بررسی کنید."
        } else {
            "اطلاعات واردشده معتبر نیست."
        }
    }
    error is HttpException && error.code() == 429 -> "تعداد تلاش\u200cها زیاد است؛ کمی بعد دوباره امتحان کنید."
    error is HttpException && error.code() >= 500 -> "سرویس موقتاً در دسترس نیست؛ کمی بعد دوباره تلاش کنید."
    else -> "عملیات انجام نشد؛ لطفاً دوباره تلاش کنید."
}
